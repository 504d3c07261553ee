package unnamed;

import com.google.zxing.common.BitMatrix;

/**
 * Finds the four corners of a black region by growing a rectangle outward
 * from a starting square until each of its sides lies on white.
 */
public final class Detector {

	public Object image;

	public int left;
	public int right;
	public int top;
	public int bottom;
	public int width;
	public int height;

	/**
	 * Throws unless the whole starting square lies inside the image. For example, initSize 10 at
	 * (50,40) gives left 45, right 55, top 35 and bottom 45.
	 */
	public Detector(BitMatrix image, int initSize, int x, int y) throws DetectionException {
		this.image = image;

		height = image.getHeight();
		width = image.getWidth();

		int halfsize = initSize / 2;
		left = x - halfsize;
		right = x + halfsize;
		top = y - halfsize;
		bottom = y + halfsize;

		if (top < 0 || left < 0 || bottom >= height || right >= width) {
			throw DetectionException.getInstance();
		}
	}

	public Detector(BitMatrix image) throws DetectionException {
		// start from a 10-pixel square at the centre of the image
		this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
	}

	/**
	 * Returns true if any pixel from "from" to "to" inclusive is set. Horizontal scans the row
	 * "scan", and vertical scans the column "scan".
	 */
	public boolean isBlackLine(int from, int to, int scan, boolean horizontal) {
		BitMatrix matrix = (BitMatrix) this.image;
		if (horizontal) {
			for (int i = from; i <= to; ++i) {
				if (matrix.get(i, scan)) {
					return true;
				}
			}

		} else {
			for (int i = from; i <= to; ++i) {
				if (matrix.get(scan, i)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Works on local copies, so the fields keep the starting square. Throws if a side reaches the
	 * image edge or if any corner finds no black point.
	 */
	public Point[] getCornerPoints() throws DetectionException {

		int left = this.left;
		int right = this.right;
		int top = this.top;
		int bottom = this.bottom;

		// error stays true while any side still moved; after a break it means a side left the image
		boolean error = true;
		boolean color;
		boolean top_color = false;
		boolean right_color = false;
		boolean bottom_color = false;
		boolean left_color = false;

		while (error) {

			error = false;
			color = true;
			// A side moves outward across white until it has met black once. After that, it stops
			// at the first white line.
			while ((color || !right_color) && right < width) {
				color = isBlackLine(top, bottom, right, false);
				if (color) {
					++right;
					right_color = true;
					error = true;
				} else {
					if (!right_color) {
						++right;
					}
				}
			}

			if (right >= width) {
				error = true;
				break;
			}

			color = true;
			while ((color || !bottom_color) && bottom < height) {
				color = isBlackLine(left, right, bottom, true);
				if (color) {
					++bottom;
					bottom_color = true;
					error = true;
				} else {
					if (!bottom_color) {
						++bottom;
					}
				}
			}

			if (bottom >= height) {
				error = true;
				break;
			}

			color = true;
			while ((color || !left_color) && left >= 0) {
				color = isBlackLine(top, bottom, left, false);
				if (color) {
					--left;
					left_color = true;
					error = true;
				} else {
					if (!left_color) {
						--left;
					}
				}
			}

			if (left < 0) {
				error = true;
				break;
			}

			color = true;
			while ((color || !top_color) && top >= 0) {
				color = isBlackLine(left, right, top, true);
				if (color) {
					--top;
					error = true;
					top_color = true;
				} else {
					if (!top_color) {
						--top;
					}
				}
			}

			if (top < 0) {
				error = true;
				break;
			}
		}

		if (error) {
			throw DetectionException.getInstance();
		}

		int maxSize = right - left;

		Point z = null;
		// Each segment cuts across the bottom-left corner. Growing i moves the cut inward until it
		// hits black, bounded by the rectangle width.
		for (int i = 1; z == null && i < maxSize; i++) {
			z = findBlackPointOnSegment(left, bottom - i, left + i, bottom);
		}

		if (z == null) {
			throw DetectionException.getInstance();
		}

		Point t = null;

		for (int i = 1; t == null && i < maxSize; i++) {
			t = findBlackPointOnSegment(left, top + i, left + i, top);
		}

		if (t == null) {
			throw DetectionException.getInstance();
		}

		Point x = null;
		for (int i = 1; x == null && i < maxSize; i++) {
			x = findBlackPointOnSegment(right, top + i, right - i, top);
		}

		if (x == null) {
			throw DetectionException.getInstance();
		}

		Point y = null;
		for (int i = 1; y == null && i < maxSize; i++) {
			y = findBlackPointOnSegment(right, bottom - i, right - i, bottom);
		}

		if (y == null) {
			throw DetectionException.getInstance();
		}

		float yi = y.x;
		float yj = y.y;
		float zi = z.x;
		float zj = z.y;
		float xi = x.x;
		float xj = x.y;
		float ti = t.x;
		float tj = t.y;

		// move each corner one pixel towards the centre
		if (yi < width / 2.0f) {
			Point[] res = new Point[4];
			res[0] = new Point(ti - 1, tj + 1);
			res[1] = new Point(zi + 1, zj + 1);
			res[2] = new Point(xi - 1, xj - 1);
			res[3] = new Point(yi + 1, yj - 1);
			return res;
		} else {
			Point[] res = new Point[4];
			res[0] = new Point(ti + 1, tj + 1);
			res[1] = new Point(zi + 1, zj - 1);
			res[2] = new Point(xi - 1, xj + 1);
			res[3] = new Point(yi - 1, yj - 1);
			return res;
		}
	}

	/**
	 * <p>
	 * Attempts to locate a black point on a line segment.
	 * </p>
	 * 
	 * @param beginX x coordinate of segment start
	 * @param beginY y coordinate of segment start
	 * @param endX   x coordinate of segment end
	 * @param endY   y coordinate of segment end
	 * @return {@link Point} encapsulating the black point's position, or {@code null} if not
	 *         found
	 */
	public Point findBlackPointOnSegment(float beginX, float beginY, float endX, float endY) {

		// The sample count is the rounded segment length, and the end point itself is never
		// sampled. For example, (0,5) to (5,0) has length 7.07, which gives 7 samples. A zero
		// length gives no samples and returns null.
		int dist = UpdateUtils.roundHalfAway(UpdateUtils.distance(beginX, beginY, endX, endY));
		float dx_total = endX - beginX;
		float dy_total = endY - beginY;
		float dx_step = dx_total / (float) dist;
		float dy_step = dy_total / (float) dist;

		for (int i = 0; i < dist; i++) {
			int x = UpdateUtils.roundHalfAway(beginX + i * dx_step);
			int y = UpdateUtils.roundHalfAway(beginY + i * dy_step);
			if (((BitMatrix) image).get(x, y)) {
				return new Point(x, y);
			}
		}
		return null;
	}

	public Detector() {}
}
