/*
 * A class with no fields and one shared default instance, DEFAULTS.
 */
package unnamed;

public final class ReadLimits {
    public static final ReadLimits DEFAULTS = new ReadLimits();
}
