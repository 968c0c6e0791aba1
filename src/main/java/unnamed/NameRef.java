/*
 * Wraps one string that the constructor sets once.
 */
package unnamed;

public final class NameRef {
    public final String text;

    public NameRef(String text) {
        this.text = text;
    }
}
