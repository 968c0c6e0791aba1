package unnamed;

public final class CacheEntry {
    public final int size;

    public CacheEntry(int size) {
        this.size = size;
    }
}
