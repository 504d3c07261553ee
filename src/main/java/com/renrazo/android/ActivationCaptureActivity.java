/*
 * Subclasses the ZXing-based barcode capture activity, adding no behaviour of its own.
 */
package com.renrazo.android;

import com.journeyapps.barcodescanner.CaptureActivity;

public final class ActivationCaptureActivity extends CaptureActivity {
}
