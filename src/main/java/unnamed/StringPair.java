/*
 * Holds a mutable key and value string pair with no behaviour.
 */
package unnamed;

public final class StringPair {
    public String key;
    public String value;
}
