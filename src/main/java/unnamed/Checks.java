package unnamed;

/** Thrown for a launcher that MainActivity never set. */
public final class Checks {
    public static void require(String name) {
        throwUninitialized(name);
    }

    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
