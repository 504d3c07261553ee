/*
 * Holds one frame's luminance bytes, with the dimensions needed to index them.
 */
package unnamed;

/** Luminance bytes of a frame, row-major, width by height. */
public final class RawImage {
    /**
     * The pixel at column x and row y is at index y * width + x.
     */
    public final byte[] data;
    public final int width;
    public final int height;

    public RawImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
