/*
 * Tests the activation scanner and image picker end to end: MainActivity is asked for a code, the
 * screen it starts is built with Robolectric, and its result is handed back by hand. reply and
 * scan carry state from openScanner to finish within one test.
 */
package com.renrazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import example.ExampleHost;
import example.ExampleHost.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public final class ScanTest {
    /**
     * The scanner intent from openScanner, needed later to route the result back.
     */
    private static Intent scan;
    /**
     * The pending reply of the scanActivation request, completed in finish.
     */
    private static Reply reply;

    /** Sends scanActivation and opens the scanner screen it asked for, as Android would. */
    private static Activity openScanner() throws Exception {
        ExampleHost.start();
        // While on, Robolectric fails startActivity for activities the manifest doesn't declare,
        // checking that the scanner is registered.
        shadowOf(ExampleHost.activity.getApplication()).checkActivities(true);
        reply = ExampleHost.send("scanActivation", null);
        shadowOf(ExampleHost.activity.getApplication()).checkActivities(false);
        ShadowActivity.IntentForResult started = shadowOf(ExampleHost.activity).getNextStartedActivityForResult();
        // The scan is started for result with request code 44, which the test pins.
        assertEquals(44, started.requestCode);
        scan = started.intent;
        return Robolectric.buildActivity(ActivationCaptureActivity.class, scan).setup().get();
    }

    /** Hands the scanner's result back to MainActivity, as Android would, and waits for the reply. */
    private static void finish(Activity scanner) {
        ShadowActivity shadow = shadowOf(scanner);
        // Running queued main-thread work first lets the scanner finish before its result is read.
        ExampleHost.idle(0, null);
        assertTrue(scanner.isFinishing());
        shadowOf(ExampleHost.activity).receiveResult(scan, shadow.getResultCode(), shadow.getResultIntent());
        ExampleHost.idle(5000, reply);
        assertTrue(reply.done);
    }

    @Test
    public void scanActivationReturnsTheNormalizedCode() throws Exception {
        Activity scanner = openScanner();
        assertEquals("Scan the ExampleVPN activation QR", ((TextView) scanner.findViewById(R.id.zxing_status_view)).getText().toString());
        Object manager = ReflectionHelpers.getField(scanner, "capture");
        // Feeds a QR result padded with spaces through the private capture manager, as a real scan
        // would.
        ReflectionHelpers.callInstanceMethod(manager, "returnResult", ClassParameter.from(BarcodeResult.class,
                new BarcodeResult(new Result(" RZ-1 ", null, null, BarcodeFormat.QR_CODE), null)));
        finish(scanner);
        assertEquals("RZ-1", reply.value);
    }

    @Test
    public void scanMistakes() throws Exception {
        Activity scanner = openScanner();
        // While a scan is open, both scan and pick requests are refused as busy.
        assertEquals("busy", ExampleHost.call("scanActivation", null).error);
        assertEquals("busy", ExampleHost.call("pickActivation", null).error);
        scanner.onBackPressed();
        finish(scanner);
        // Backing out is a cancel, not an error: reply ends with neither error nor value.
        assertNull(reply.error);
        assertNull(reply.value);

        scanner = openScanner();
        // Denying the camera and confirming the dialog ends the scan with activation_camera.
        scanner.onRequestPermissionsResult(CaptureManager.getCameraPermissionReqCode(),
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finish(scanner);
        assertEquals("activation_camera", reply.error);
    }

    private static Reply pick(Intent data) throws Exception {
        ExampleHost.start();
        Reply reply = ExampleHost.send("pickActivation", null);
        ShadowActivity.IntentForResult started = shadowOf(ExampleHost.activity).getNextStartedActivityForResult();
        // The picker asks Android to open a document, and the test answers with RESULT_OK and the
        // given data.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        shadowOf(ExampleHost.activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        ExampleHost.idle(40000, reply);
        return reply;
    }

    @Test
    public void pickActivationDecodesThePickedQr() throws Exception {
        // The picked image's padded text comes back trimmed.
        assertEquals("RZ-2", pick(new Intent().setData(ExampleHost.qrImage(" RZ-2 "))).value);
    }

    @Test
    public void pickMistakes() throws Exception {
        // No data URI gives activation_qr_missing, while the image from qrImage(null) gives
        // activation_failed.
        assertEquals("activation_qr_missing", pick(new Intent()).error);
        assertEquals("activation_failed", pick(new Intent().setData(ExampleHost.qrImage(null))).error);
    }
}
