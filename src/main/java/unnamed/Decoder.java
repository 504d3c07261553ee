/*
 * Wraps preview luminance data in a binary bitmap for the reader, and as a result point callback
 * records every point it is told of, in order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Decodes preview frames with its reader and collects the possible result points it is told of. */
public final class Decoder implements ResultPointCallback {
    public MultiReader reader;
    public final List<Point> resultPoints = new ArrayList<>();

    public final BinaryBitmap toBitmap(LuminanceSource source) {
        return new BinaryBitmap(4, new Binarizer(source));
    }

    @Override
    public final void dispatch(Point point) {
        // Points build up across calls, and nothing here clears the list.
        resultPoints.add(point);
    }
}
