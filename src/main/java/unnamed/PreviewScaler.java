/*
 * Scores a preview size against a wanted size and builds the rect that places the scaled preview.
 * Higher scores are better and 0 means the preview has no area.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.PreviewScalingStrategy;

/**
 * Rates how well a preview size suits a wanted size, and gives the crop rect to use. Mode 0 works
 * from scaleFit, mode 1 from scaleCrop, and any other mode compares the raw sizes.
 */
public final class PreviewScaler extends PreviewScalingStrategy {

    public final int mode;

    public PreviewScaler(int mode) {
        this.mode = mode;
    }

    @Override
    public final float getScore(Size preview, Size want) {
        switch (mode)
        {
            case 0:
                if (preview.width > 0 && preview.height > 0) {
                    final Size scaled = preview.scaleFit(want);
                    float scoreX = scaled.width * 1f / preview.width;
                    // A ratio above 1 means upscaling, and it is replaced by (1/ratio)^1.1; for
                    // example 2 becomes about 0.4665, so upscaling always scores below 1.
                    if (scoreX > 1) {
                        // Penalize scaling up
                        scoreX = (float) Math.pow(1f / scoreX, 1.1);
                    }
                    // Penalize cropping
                    final float cropPenaltyX = scaled.width * 1f / want.width;
                    final float cropPenaltyY = scaled.height * 1f / want.height;
                    final float cropPenalty = cropPenaltyX + cropPenaltyY;
                    // When the fitted size equals want, each crop ratio is 1, their sum is 2, and
                    // the score is scoreX / 4.
                    return 1f / cropPenalty / cropPenalty * scoreX;
                }
                return 0f;
            case 1:
                if (preview.width > 0 && preview.height > 0) {
                    final Size scaled = preview.scaleCrop(want);
                    float scoreX = scaled.width * 1f / preview.width;
                    // Penalize scaling up
                    if (scoreX > 1) scoreX = (float)Math.pow(1f / scoreX, 1.1);
                    // Penalize cropping in both dimensions
                    final float cropPenaltyX = want.width * 1f / scaled.width;
                    final float cropPenaltyY = want.height * 1f / scaled.height;
                    // Here the crop ratios are multiplied rather than added, and the score divides
                    // by their product cubed, so an overshoot in both dimensions costs more than
                    // in one.
                    final float cropPenalty = cropPenaltyY * cropPenaltyX;
                    return 1f / cropPenalty / cropPenalty / cropPenalty * scoreX;
                }
                return 0f;
            default:
                final int srcWidth = preview.width;
                final int srcHeight = preview.height;
                if (srcWidth <= 0 || srcHeight <= 0) return 0f;
                // Scale score
                final float scaleX = srcWidth * 1f / want.width;
                final float scaleY = srcHeight * 1f / want.height;
                // Each axis contributes the reciprocal of its scale factor, folded so that it is
                // at least 1. For example, 640x480 against 640x360 gives 1 and 1.333, so total is
                // 0.75.
                final float total = 1f / (scaleX < 1f ? 1f / scaleX : scaleX) / (scaleY < 1f ? 1f / scaleY : scaleY);
                // Aspect-ratio score
                final float srcRatio = srcWidth * 1f / srcHeight;
                final float dstRatio = want.width * 1f / want.height;
                float ratio = srcRatio / dstRatio;
                if (ratio < 1f) {
                    ratio = 1f / ratio;
                }
                // Continuing that example, the aspect ratio is 1.333 against 1.778, which folds to
                // 1.333; 0.75 / 1.333^3 gives about 0.316. The same 1280x720 against 640x360 gives
                // 0.25.
                return 1f / ratio / ratio / ratio * total;
        }
    }

    @Override
    public final Rect scalePreview(Size preview, Size want) {
        switch (mode)
        {
            case 0: {
                final Size scaled = preview.scaleFit(want);
                Log.i("v3", "Preview: " + preview + "; Scaled: " + scaled + "; Want: " + want);

                // left and top are half of the overshoot. For example, 1200x800 scaled into
                // 1000x800 gives left 100 and Rect(-100, 0, 1100, 800), so the preview hangs
                // equally off both sides.
                final int left = (scaled.width - want.width) / 2;
                final int top = (scaled.height - want.height) / 2;
                // Negate
                return new Rect(left * -1, top * -1, scaled.width - left, scaled.height - top);
            }
            case 1: {
                final Size scaled = preview.scaleCrop(want);
                Log.i("v3", "Preview: " + preview + "; Scaled: " + scaled + "; Want: " + want);

                final int left = (scaled.width - want.width) / 2;
                final int top = (scaled.height - want.height) / 2;
                // Negate
                return new Rect(left * -1, top * -1, scaled.width - left, scaled.height - top);
            }
            default: {
                // No scaling is applied here, so the rect is simply the wanted size at the origin.
                return new Rect(0, 0, want.width, want.height);
            }
        }
    }
}
