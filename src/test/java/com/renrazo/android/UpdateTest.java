package com.renrazo.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("PROBE0 " + RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo("/tmp/u2/u.apk", 0));
        Object in = Class.forName("android.content.pm.parsing.result.ParseTypeImpl").getMethod("forDefaultParsing").invoke(null);
        try { Object r = Class.forName("android.util.apk.ApkSignatureVerifier").getMethod("verify", Class.forName("android.content.pm.parsing.result.ParseInput"), String.class, int.class).invoke(null, in, "/tmp/u2/v.apk", 1);
        System.out.println("PROBE1 " + r.getClass().getMethod("isError").invoke(r) + " " + r.getClass().getMethod("getErrorMessage").invoke(r) + " " + r.getClass().getMethod("getException").invoke(r));
        Throwable t = (Throwable) r.getClass().getMethod("getException").invoke(r); if (t != null) t.printStackTrace(System.out); } catch (Throwable t) { t.printStackTrace(System.out); }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo p = pm.getPackageArchiveInfo("/tmp/u2/v.apk", PackageManager.GET_SIGNING_CERTIFICATES);
        System.out.println("PROBE " + p + " " + (p == null ? "" : p.packageName + " " + p.getLongVersionCode() + " " + p.versionName + " " + p.signingInfo));
        if (p != null && p.signingInfo != null) System.out.println("PROBE signers " + p.signingInfo.getApkContentsSigners().length + " " + p.signingInfo.getApkContentsSigners()[0].toCharsString().substring(0, 40));
        PackageInfo q = pm.getPackageInfo("com.renrazo.android", PackageManager.GET_SIGNING_CERTIFICATES);
        System.out.println("PROBE installed " + q.signingInfo + " " + java.util.Arrays.toString(Build.SUPPORTED_ABIS) + " " + pm.canRequestPackageInstalls());
    }
}
