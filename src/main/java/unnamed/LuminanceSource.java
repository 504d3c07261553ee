/*
 * Abstract grid of 8-bit luminance values with a fixed width and height, read whole through
 * getMatrix or row by row through getRow; crop and rotation are reported unsupported unless a
 * subclass overrides them.
 */
package unnamed;

public abstract class LuminanceSource {
    public final int width;
    public final int height;

    public LuminanceSource(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract byte[] getMatrix();

    public abstract byte[] getRow(int y, byte[] row);

    public boolean isCropSupported() {
        return false;
    }

    public boolean isRotateSupported() {
        return false;
    }

    public LuminanceSource rotateCounterClockwise() {
        throw new UnsupportedOperationException("This luminance source does not support rotation by 90 degrees.");
    }

    /**
     * Draws one character per pixel, with darker values drawn denser: 0-63 give '#', 64-127 give
     * '+', 128-191 give '.', and 192-255 give a space, so 100 gives '+'. Masking with 0xff keeps
     * values unsigned, and the row buffer is reused across rows.
     */
    public final String toString() {
        int width = this.width;
        int height = this.height;
        byte[] row = new byte[width];
        StringBuilder result = new StringBuilder((width + 1) * height);
        int y = 0;
        while (y < height) {
            row = this.getRow(y, row);
            for(int i = 0;i < width;i++){
                int luminance = row[i] & 0xff;
                result.append(luminance < 64 ? '#' : luminance < 128 ? '+' : luminance < 192 ? '.' : ' ');
            }
            result.append('\n');
            ++y;
        }

        return result.toString();
    }
}
