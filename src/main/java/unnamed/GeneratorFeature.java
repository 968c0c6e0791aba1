/*
 * Declares no constants; each would carry a default flag and the bit 1 << ordinal.
 */
package unnamed;

public enum GeneratorFeature {
    ;

    public final boolean enabledByDefault;
    public final int mask;

    GeneratorFeature(boolean enabledByDefault) {
        this.enabledByDefault = enabledByDefault;
        this.mask = 1 << ordinal();
    }
}
