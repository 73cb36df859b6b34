/*
 * Immutable holder of a name, a value and a timestamp; the constructor takes the timestamp before
 * the value.
 */
package unnamed;

public final class TagEntry {
    public final String name;
    public final String value;
    public final long timestamp;

    public TagEntry(String name, long timestamp, String value) {
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
    }
}
