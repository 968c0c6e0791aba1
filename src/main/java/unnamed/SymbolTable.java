package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** A root symbol table made from a seed, or a child of one that shares its state. */
public final class SymbolTable {
    public final SymbolTable parent;
    public final int features;
    public final int seed;
    public final AtomicReference<SymbolTableState> state;

    public SymbolTable(int seed) {
        this(null, 0, seed, new SymbolTableState());
    }

    public SymbolTable(SymbolTable parent, int features, int seed, SymbolTableState state) {
        this.parent = parent;
        this.features = features;
        this.seed = seed;
        this.state = new AtomicReference<>(state);
    }
}
