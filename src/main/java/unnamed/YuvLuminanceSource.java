/*
 * Presents the first dataWidth×dataHeight bytes of a YUV buffer, read row by row, as a cropped
 * grayscale source. left and top, together with the inherited width and height, select the crop
 * window. getRow and getMatrix copy out of that window, and rotateCounterClockwise builds a
 * rotated buffer plus a new source whose window is remapped to match.
 */
package unnamed;

public class YuvLuminanceSource extends LuminanceSource {
    public final byte[] yuvData;
    public final int dataWidth;
    public final int dataHeight;
    public final int left;
    public final int top;

    public YuvLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight) {
        super(dataWidth, dataHeight);
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = 0;
        this.top = 0;
    }

    public YuvLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        // A crop that extends past the right or bottom of the data is rejected.
        if (width + left <= dataWidth && height + top <= dataHeight) {
            this.yuvData = yuvData;
            this.dataWidth = dataWidth;
            this.dataHeight = dataHeight;
            this.left = left;
            this.top = top;
        } else {
            Errors.requireFailed("Crop rectangle does not fit within image data.");
            throw null;
        }
    }

    @Override
    public final byte[] getMatrix() {
        byte[] data = this.yuvData;
        int width = this.width;
        int height = this.height;
        int dataWidth = this.dataWidth;
        // An uncropped source returns its backing array itself, not a copy, so a caller that
        // writes to it changes this source.
        if (width == dataWidth && height == this.dataHeight) {
            return data;
        } else {
            int area = width * height;
            byte[] matrix = new byte[area];
            int inputOffset = this.top * dataWidth + this.left;
            // A full-width crop is contiguous, so one copy is enough. For example, 640-wide data
            // cropped to 10 rows starting at top 10 copies 6400 bytes from offset 6400.
            if (width == dataWidth) {
                System.arraycopy(data, inputOffset, matrix, 0, area);
                return matrix;
            } else {
                // Otherwise each crop row is copied separately, with the source offset advancing
                // by a full data row.
                for (int y = 0; y < height; ++y) {
                    System.arraycopy(data, inputOffset, matrix, y * width, width);
                    inputOffset += dataWidth;
                }

                return matrix;
            }
        }
    }

    @Override
    public final byte[] getRow(int y, byte[] row) {
        if (y >= 0 && y < this.height) {
            int width = this.width;
            // A supplied buffer is reused only when it is large enough; otherwise a new one is
            // returned.
            if (row == null || row.length < width) {
                row = new byte[width];
            }

            System.arraycopy(this.yuvData, (y + this.top) * this.dataWidth + this.left, row, 0, width);
            return row;
        } else {
            Errors.requireFailed("Requested row is outside the image: " + y);
            return null;
        }
    }

    @Override
    public final boolean isCropSupported() {
        return true;
    }

    @Override
    public final boolean isRotateSupported() {
        return true;
    }

    @Override
    public final LuminanceSource rotateCounterClockwise() {
        byte[] data = this.yuvData;
        byte[] rotated = new byte[data.length];

        for (int y = 0; y < this.dataHeight; ++y) {
            for (int x = 0; x < this.dataWidth; ++x) {
                // Pixel (x,y) moves to row dataWidth-1-x, column y of a dataHeight-wide buffer.
                // For example, in 4×2 data the top-right pixel (3,0) lands at index 0.
                rotated[(this.dataWidth - 1 - x) * this.dataHeight + y] = data[y * this.dataWidth + x];
            }
        }

        // The data dimensions and crop size swap. The new left is the old top, and the new top is
        // the gap between the crop's right edge and the data's right edge.
        return new YuvLuminanceSource(rotated, this.dataHeight, this.dataWidth, this.top, this.dataWidth - (this.left + this.width), this.height, this.width);
    }
}
