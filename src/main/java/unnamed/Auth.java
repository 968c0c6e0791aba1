/*
 * An empty public class with no state or behaviour.
 */
package unnamed;

public class Auth {
}
