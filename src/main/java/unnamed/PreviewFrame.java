/*
 * All fields are public and mutable, so a frame can be filled in step by step.
 */
package unnamed;

import android.graphics.Rect;

/** One camera preview frame with its rotation, mirroring and the crop rect used to decode it. */
public final class PreviewFrame {
    public RawImage image;
    public int rotation;
    public boolean mirrored;
    public Rect cropRect;
}
