/*
 * Carries one mutable name field and nothing else.
 */
package unnamed;

/** Describes an item by name. */
public abstract class ItemInfo {
    public String name;
}
