/*
 * Builds TextParser instances over String input. The static block computes default feature masks
 * once, and the constructor copies them into instance fields together with a root symbol table
 * seeded from the clock. createParser picks a path by input length, and both paths give the parser
 * a child of the root symbol table. getCachedBuffer supplies the buffer cache and can share one
 * cache per thread through a soft reference.
 */
package unnamed;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * a factory to create a parser from a String source
 */
public class StringParserFactory implements Serializable
{
    public static final int parserFeatures;
    public static final int streamFeatures;
    public static final int generatorFeatures;
    public static final TextValue defaultConfig;

    static
    {
        // Only the first five entries of ParserFeature.VALUES are folded into the mask, and a zero
        // entry stops class initialization with an exception.
        int[] all = new int[5];
        System.arraycopy(ParserFeature.VALUES, 0, all, 0, 5);
        int f = 0;
        for (int fi : all) {
            if (fi == 0) {
                throw null;
            }
            f |= ParserFeature.mask(fi);
        }
        parserFeatures = f;

        f = 0;
        // Each stream or generator constant contributes its mask bit only when enabledByDefault is
        // true.
        for (StreamFeature fi : StreamFeature.values()) {
            if (fi.enabledByDefault) {
                f |= fi.mask;
            }
        }
        streamFeatures = f;

        f = 0;
        for (GeneratorFeature fi : GeneratorFeature.values()) {
            if (fi.enabledByDefault) {
                f |= fi.mask;
            }
        }
        generatorFeatures = f;

        defaultConfig = OutputDefaults.DEFAULT_VALUE;
    }

    public final transient SymbolTable symbolTable;

    public final int _parserFeatures;
    public final int _streamFeatures;
    public final int _generatorFeatures;

    public Codec codec;
    public final char _quoteChar;
    public final ReadLimits readLimits;

    public final TextValue config;

    public StringParserFactory(final DataMapper src)
    {
        long seed = System.currentTimeMillis();
        // The seed adds the low and high 32 bits of the time. Because + binds before |, the final
        // | 1 makes the result odd. For example, a low half of 4 and a high half of 0 give 4 | 1 =
        // 5.
        symbolTable = new SymbolTable((int) seed + ((int) (seed >>> 32)) | 1);

        this._parserFeatures = parserFeatures;
        this._streamFeatures = streamFeatures;
        this._generatorFeatures = generatorFeatures;

        this.config = defaultConfig;

        codec = src;
        this._quoteChar = '"';

        readLimits = ReadLimits.DEFAULTS;
    }

    public final BufferCache getCachedBuffer()
    {
        // With parser feature 4 enabled, each thread reuses one BufferCache held through a
        // SoftReference. If the collector has cleared it, a new cache is created. Without the
        // feature, every call gets a fresh cache.
        if (ParserFeature.isEnabled(4, _parserFeatures)) {
            ThreadLocal threadCache = BufferCaches.THREAD_CACHE;
            SoftReference ref = (SoftReference) threadCache.get();
            BufferCache cache;
            if (ref == null) {
                cache = null;
            } else {
                cache = (BufferCache) ref.get();
            }
            if (cache == null) {
                cache = new BufferCache();
                BufferTracker tracker = BufferCaches.TRACKER;
                SoftReference newRef;
                // With a tracker present, the new reference is registered on its queue and in its
                // map. The queue is then drained so that map entries for already-collected caches
                // are removed, which keeps the map from growing.
                if (tracker != null) {
                    ReferenceQueue queue = tracker.queue;
                    newRef = new SoftReference<>(cache, queue);
                    ConcurrentHashMap refs = tracker.refs;
                    refs.put(newRef, Boolean.TRUE);
                    // forget references whose buffers were already collected
                    while (true) {
                        SoftReference cleared = (SoftReference) queue.poll();
                        if (cleared == null) {
                            break;
                        }
                        refs.remove(cleared);
                    }
                } else {
                    newRef = new SoftReference<>(cache);
                }
                threadCache.set(newRef);
            }
            return cache;
        }
        return new BufferCache();
    }

    public TextParser
    createParser(final String content)
    {
        final int strLen = content.length();

        final ReadLimits readLimits = this.readLimits;
        final int features = this._parserFeatures;
        final SymbolTable symbolTable = this.symbolTable;

        // 0x8000 is 32768 chars. Input at or below that length is copied into a buffer from the
        // cache, and the parser reads the array directly.
        if (strLen <= 0x8000) {
            final ContentSource ioContext = new ContentSource(content, true);
            BufferCache buffers = getCachedBuffer();
            ReadContext context = new ReadContext(readLimits, buffers, ioContext, true);
            // A fresh context has no tokenBuffer yet. A non-null buffer means it was already
            // allocated, so the call fails.
            if (context.tokenBuffer == null) {
                char[] ch = buffers.allocChars(0, strLen);
                context.tokenBuffer = ch;
                content.getChars(0, strLen, ch, 0);

                int rl = symbolTable.seed;

                SymbolTableState mgr = symbolTable.state.get();
                // The child table receives the current features, the root's seed and the root's
                // current state snapshot.
                SymbolTable childTable = new SymbolTable(symbolTable,
                        features, rl, mgr);
                return new TextParser(context, _streamFeatures, codec, childTable, ch,
                        strLen);
            } else {
                Errors.fail("Trying to call same allocXxx() method second time");
                return null;
            }
        }
        // just use Reader as is
        final StringReader r = new StringReader(content);
        final ContentSource ioContext = new ContentSource(r, true);
        BufferCache buffers = getCachedBuffer();
        ReadContext context = new ReadContext(readLimits, buffers, ioContext, false);
        int rl = symbolTable.seed;

        SymbolTableState mgr = symbolTable.state.get();
        SymbolTable childTable = new SymbolTable(symbolTable,
                features, rl, mgr);
        return new TextParser(context, _streamFeatures, r, codec,
                childTable);
    }

}
