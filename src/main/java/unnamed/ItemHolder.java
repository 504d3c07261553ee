package unnamed;

public final class ItemHolder {
    public ItemInfo info;
    public Result2 item;

    @Override
    public final String toString() { return info.name; }
}
