package unnamed;

public final class OutputDefaults {
    /** The text written between two root values. */
    public static final TextValue DEFAULT_VALUE = new TextValue(" ");
}
