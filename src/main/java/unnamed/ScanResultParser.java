/*
 * Pulls the scanned text out of an activity result.
 */
package unnamed;

import android.content.Intent;

import com.journeyapps.barcodescanner.ScanIntentResult;

/** The scanner's result: contents is the scanned text for RESULT_OK, else null. */
public final class ScanResultParser {
    public final String contents;

    public ScanResultParser(String contents) {
        this.contents = contents;
    }

    /**
     * Returns null contents when the result was cancelled or produced no data.
     */
    public static ScanResultParser parse(int resultCode, Intent intent) {
        return new ScanResultParser(ScanIntentResult.parseActivityResult(resultCode, intent).getContents());
    }
}
