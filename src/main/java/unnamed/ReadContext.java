/*
 * Bundles what a parser reads with: limits, a buffer cache, the content source and a managed flag,
 * plus a token buffer that stays null until assigned.
 */
package unnamed;

public final class ReadContext {
    public final ReadLimits limits;
    public final BufferCache bufferCache;
    public final ContentSource content;
    public final boolean managed;
    public char[] tokenBuffer;

    public ReadContext(ReadLimits limits, BufferCache bufferCache, ContentSource content, boolean managed) {
        this.limits = limits;
        this.bufferCache = bufferCache;
        this.content = content;
        this.managed = managed;
    }
}
