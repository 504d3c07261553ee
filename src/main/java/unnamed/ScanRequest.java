/*
 * Collects a capture activity, the desired formats and extras, and turns them into a scan intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.journeyapps.barcodescanner.ScanOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A scan for the capture activity; the library's ScanOptions builds the intent and keeps each extra's type. */
public final class ScanRequest {
    /**
     * The activity the intent targets.
     */
    public Class<?> captureActivity;
    /**
     * The barcode formats the scan should accept.
     */
    public List<String> formats;
    /**
     * Extras added to the intent with their values passed as they are.
     */
    public final Map<String, Object> extras = new HashMap<>();

    public final Intent createIntent(Context context) {
        ScanOptions options = new ScanOptions().setCaptureActivity(captureActivity).setDesiredBarcodeFormats(formats);
        // Every extra is copied, in the map's iteration order; a duplicate key cannot occur
        // because the map keeps one value per key.
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            options.addExtra(extra.getKey(), extra.getValue());
        }
        return options.createScanIntent(context);
    }
}
