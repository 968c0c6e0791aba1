/*
 * Holds each thread's soft reference to a BufferCache and one BufferTracker that every thread
 * shares.
 */
package unnamed;

import java.lang.ref.SoftReference;

public final class BufferCaches {
    public static final ThreadLocal<SoftReference<BufferCache>> THREAD_CACHE = new ThreadLocal<>();
    public static final BufferTracker TRACKER = new BufferTracker();
}
