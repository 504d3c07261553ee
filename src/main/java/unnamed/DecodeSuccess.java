package unnamed;

/** A decoded barcode with the frame it came from. */
public final class DecodeSuccess {
    public Result2 result;
    public PreviewFrame frame;
}
