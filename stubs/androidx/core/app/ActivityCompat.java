// Stand-in for androidx.core:core's ActivityCompat, which the scanner library (zxing-android-embedded
// 4.3.0) calls and expects the app to bring. The member it calls only.
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
