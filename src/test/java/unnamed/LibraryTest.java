/*
 * Tests how StringParserFactory either copies input text into a char buffer or wraps it in a
 * reader, that each parser shares the factory's symbol table and codec, that buffer caches are
 * kept per thread, and how SessionState.create fills its fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class LibraryTest {
    /**
     * All tests share this one factory instance, so repeated getCachedBuffer calls here go to the
     * same object.
     */
    private final StringParserFactory factory = new StringParserFactory(new DataMapper());

    @Test
    public void shortTextIsCopiedIntoAPooledBuffer() {
        TextParser parser = factory.createParser("{\"hens\":12}");
        assertEquals("{\"hens\":12}", new String(parser.buffer, 0, parser.length));
        // A short input is fully buffered, so the parser has no reader.
        assertNull(parser.reader);
        assertSame(factory.symbolTable, parser.symbols.parent);
        assertSame(factory.codec, parser.codec);
    }

    @Test
    public void longTextIsReadThroughAReader() throws Exception {
        // 0x8001 is 32769 characters, long enough that the parser gets a reader instead of a
        // buffer.
        char[] text = new char[0x8001];
        Arrays.fill(text, 'a');
        TextParser parser = factory.createParser(new String(text));
        assertNull(parser.buffer);
        // The reader starts at the beginning of the input, so its first char is 'a'.
        assertEquals('a', parser.reader.read());
        assertSame(factory.symbolTable, parser.symbols.parent);
    }

    @Test
    public void eachThreadReusesItsOwnBufferCache() throws Exception {
        BufferCache mine = factory.getCachedBuffer();
        assertSame(mine, factory.getCachedBuffer());
        AtomicReference<BufferCache> other = new AtomicReference<>();
        // The cache is fetched on another thread, and it must differ from this thread's cache.
        Thread thread = new Thread(() -> other.set(factory.getCachedBuffer()));
        thread.start();
        thread.join();
        assertNotSame(mine, other.get());
    }

    @Test
    public void sessionStateTakesTheNamesTextAsConfig() {
        Transport transport = new Transport();
        Metadata metadata = new Metadata();
        SessionState state = SessionState.create(transport, new NameRef("north field"), metadata, true);
        assertEquals("north field", state.config.value);
        assertSame(transport, state.transport);
        assertSame(metadata, state.metadata);
        assertEquals(true, state.secure);
        assertNull(state.auth);
        // A null NameRef and a NameRef holding null both give a null config, without an exception.
        assertNull(SessionState.create(transport, null, metadata, false).config);
        assertNull(SessionState.create(transport, new NameRef(null), metadata, false).config);
    }
}
