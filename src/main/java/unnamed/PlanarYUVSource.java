/*
 * Exposes the top-left width-by-height area of a luminance plane stored at dataWidth bytes per
 * row; the constructor checks that this area fits inside the plane.
 */
package unnamed;

public final class PlanarYUVSource extends LuminanceSource {
    public final byte[] data;
    public final int dataWidth;
    public final int dataHeight;

    public PlanarYUVSource(byte[] yuvData, int dataWidth, int dataHeight, int width, int height) {
        super(width, height);
        if (width > dataWidth || height > dataHeight) {
            Errors.requireFailed("Crop rectangle does not fit within image data.");
            throw null;
        }
        this.data = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
    }

    @Override
    public final byte[] getMatrix() {
        byte[] data = this.data;
        int width = this.width;
        int height = this.height;
        int dataWidth = this.dataWidth;
        // When the area covers the whole image, the backing array itself is returned, so changes
        // made to it reach this source.
        if (width == dataWidth && height == this.dataHeight) {
            return data;
        }
        int area = width * height;
        byte[] matrix = new byte[area];
        // Equal widths make the rows contiguous, so one copy of width*height bytes is enough;
        // otherwise each row is copied from offset y*dataWidth.
        if (width == dataWidth) {
            System.arraycopy(data, 0, matrix, 0, area);
        } else {
            int y = 0;
            int inputOffset = 0;
            while (y < height) {
                System.arraycopy(data, inputOffset, matrix, y * width, width);
                inputOffset += dataWidth;
                ++y;
            }
        }
        return matrix;
    }

    @Override
    public final byte[] getRow(int y, byte[] row) {
        // Rows outside 0 to height-1 are reported through Errors.requireFailed.
        if (y < 0 || y >= this.height) {
            Errors.requireFailed("Requested row is outside the image: " + y);
            return null;
        }
        int width = this.width;
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at y*dataWidth in the plane, so dataWidth 640 and y 2 start at offset 1280;
        // only the first width bytes are copied, and a passed row that is long enough is reused
        // and returned.
        System.arraycopy(this.data, y * this.dataWidth, row, 0, width);
        return row;
    }
}
