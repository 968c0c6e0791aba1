package unnamed;

/** The text or reader that a parser reads, and whether it is managed by the parser. */
public final class ContentSource {
    public final Object content;
    public final boolean managed;

    public ContentSource(Object content, boolean managed) {
        this.content = content;
        this.managed = managed;
    }
}
