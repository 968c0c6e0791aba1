package unnamed;

public final class BufferCache {
    /** A char buffer of at least minSize chars for the use given by index. */
    public char[] allocChars(int index, int minSize) {
        return new char[Math.max(minSize, 4000)];
    }
}
