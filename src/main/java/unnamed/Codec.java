/*
 * An empty base class; DataMapper extends it and TextParser holds one.
 */
package unnamed;

public class Codec {
}
