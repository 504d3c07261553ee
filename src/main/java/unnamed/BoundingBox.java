/*
 * Holds four corner points of a region in a BitMatrix plus the integer bounds they span; the copy
 * constructor shares the same image and Point references. A side counts as missing when either of
 * its two points is null. One missing side is rebuilt at the image edge, at x = 0 for the left or
 * x = width - 1 for the right, using the y values of the opposite side. DetectionException is
 * thrown when both sides are missing.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

public final class BoundingBox {
    public final Point bottomLeft;
    public final Point bottomRight;
    public final BitMatrix image;
    public final int maxX;
    public final int maxY;
    public final int minX;
    public final int minY;
    public final Point topLeft;
    public final Point topRight;

    public BoundingBox(BoundingBox boundingBox) {
        this.image = boundingBox.image;
        this.topLeft = boundingBox.topLeft;
        this.bottomLeft = boundingBox.bottomLeft;
        this.topRight = boundingBox.topRight;
        this.bottomRight = boundingBox.bottomRight;
        this.minX = boundingBox.minX;
        this.maxX = boundingBox.maxX;
        this.minY = boundingBox.minY;
        this.maxY = boundingBox.maxY;
    }

    public BoundingBox(BitMatrix bitMatrix, Point point, Point point2, Point point3, Point point4) throws DetectionException {
        boolean leftUnspecified = point == null || point2 == null;
        boolean rightUnspecified = point3 == null || point4 == null;
        if (!leftUnspecified || !rightUnspecified) {
            if (leftUnspecified) {
                point = new Point(0.0f, point3.y);
                point2 = new Point(0.0f, point4.y);
            } else if (rightUnspecified) {
                point3 = new Point(bitMatrix.getWidth() - 1, point.y);
                point4 = new Point(bitMatrix.getWidth() - 1, point2.y);
            }
            this.image = bitMatrix;
            this.topLeft = point;
            this.bottomLeft = point2;
            this.topRight = point3;
            this.bottomRight = point4;
            // Casts truncate the floats, so a left x of 3.7 gives minX 3; minY comes from the two
            // top points and maxY from the two bottom points.
            this.minX = (int) Math.min(point.x, point2.x);
            this.maxX = (int) Math.max(point3.x, point4.x);
            this.minY = (int) Math.min(point.y, point3.y);
            this.maxY = (int) Math.max(point2.y, point4.y);
            return;
        }
        throw DetectionException.getInstance();
    }
}
