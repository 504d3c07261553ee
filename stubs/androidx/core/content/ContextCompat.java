// Stand-in for androidx.core:core's ContextCompat, which the scanner library (zxing-android-embedded
// 4.3.0) calls and expects the app to bring. The member it calls only.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
