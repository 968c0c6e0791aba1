/*
 * A Codec subclass that adds no fields or methods.
 */
package unnamed;

public class DataMapper extends Codec {
}
