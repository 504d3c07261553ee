/*
 * Pairs item info with a decode result; printed as the info's name.
 */
package unnamed;

public final class ItemHolder {
    public ItemInfo info;
    public DecodeResult item;

    @Override
    public final String toString() { return info.name; }
}
