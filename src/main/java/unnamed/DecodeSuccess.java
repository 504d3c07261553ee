/*
 * Pairs a decode result with the preview frame it was decoded from.
 */
package unnamed;

/** A decoded barcode with the frame it came from. */
public final class DecodeSuccess {
    public DecodeResult result;
    public PreviewFrame frame;
}
