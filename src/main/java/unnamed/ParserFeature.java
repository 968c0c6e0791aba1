package unnamed;

/** Parser features by id; each id has its own bit in a feature mask. */
public final class ParserFeature {
    public static final int[] VALUES = {1, 2, 3, 4, 5};

    public static int mask(int id) {
        return 1 << id;
    }

    public static boolean isEnabled(int id, int mask) {
        return (mask & mask(id)) != 0;
    }
}
