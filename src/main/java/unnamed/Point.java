/*
 * Immutable coordinates; subclasses such as FinderPattern add detection details.
 */
package unnamed;

/** A point of interest in an image, as zxing's ResultPoint. */
public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
