/*
 * An empty class that SymbolTable holds inside an AtomicReference.
 */
package unnamed;

public final class SymbolTableState {
}
