/*
 * Holds what a parser needs over one of two inputs: a char buffer with a count of valid chars, or
 * a Reader. Each public constructor takes one input, and the private constructor both delegate to
 * leaves the other null, with length 0 for a reader.
 */
package unnamed;

import java.io.Reader;

/** A parser over a char buffer holding the whole text, or over a reader. */
public final class TextParser {
    public final ReadContext context;
    public final int features;
    public final Reader reader;
    public final Codec codec;
    public final SymbolTable symbols;
    public final char[] buffer;
    public final int length;

    public TextParser(ReadContext context, int features, Codec codec, SymbolTable symbols, char[] buffer, int length) {
        this(context, features, null, codec, symbols, buffer, length);
    }

    public TextParser(ReadContext context, int features, Reader reader, Codec codec, SymbolTable symbols) {
        this(context, features, reader, codec, symbols, null, 0);
    }

    private TextParser(ReadContext context, int features, Reader reader, Codec codec, SymbolTable symbols,
            char[] buffer, int length) {
        this.context = context;
        this.features = features;
        this.reader = reader;
        this.codec = codec;
        this.symbols = symbols;
        this.buffer = buffer;
        this.length = length;
    }
}
