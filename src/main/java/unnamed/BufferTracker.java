package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/** The soft references to the threads' buffer caches, and the queue that reports collected ones. */
public final class BufferTracker {
    public final ReferenceQueue<BufferCache> queue = new ReferenceQueue<>();
    public final ConcurrentHashMap<SoftReference<BufferCache>, Boolean> refs = new ConcurrentHashMap<>();
}
