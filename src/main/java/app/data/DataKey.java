/*
 * Immutable: the name is set once in the constructor, and no method reads it back.
 */
package app.data;

/**
 * The name of a key that would unlock hidden values. Nothing here decodes, so it is only carried.
 */
public final class DataKey {

    private final String name;

    public DataKey(String name) {
        this.name = name;
    }
}
