/*
 * Robolectric tests for the in-app update flow: updateStatus, startUpdate, cancelUpdate,
 * installUpdate and the background verify job. Real APKs are built and signed by external tools
 * and cached per key name. The installed app is given the "app" key's certificate, so an APK
 * signed with another key can be told apart. The fake server holds the release metadata and the
 * APK bytes. download() then plays the system download service: it fetches the enqueued request
 * and marks it successful. The tests follow the persisted "app_update" record in the store through
 * its states, polling with ExampleHost.idle wherever the work runs asynchronously.
 */
package com.renrazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;

import example.ExampleHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 20-23: updateStatus, startUpdate, cancelUpdate, installUpdate. The update APKs are real:
 * a manifest-only APK linked by aapt and signed (v2) by apksigner with a key made by keytool.
 */
@RunWith(RobolectricTestRunner.class)
public final class UpdateTest {
    /**
     * Temporary directory shared by every apk call in the JVM. It is created lazily, so APKs built
     * in one test are reused by later ones.
     */
    static File dir;

    static void run(String... command) throws Exception {
        // stderr is merged into stdout, and the output is read to the end before waitFor, so a
        // chatty tool cannot block on a full pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The tool's output is the assertion message, so a non-zero exit shows what the tool
        // printed.
        assertEquals(out, 0, p.waitFor());
    }

    /** A signed APK of this app's package, versionCode 12, versionName 0.3.0, signed by key. */
    static byte[] apk(String key) throws Exception {
        if (dir == null) dir = Files.createTempDirectory("update-apks").toFile();
        File apk = new File(dir, key + ".apk"), ks = new File(dir, key + ".p12"), manifest = new File(dir, "AndroidManifest.xml");
        // A key name that was already built is returned from disk, with no new key or signature.
        // Only AndroidManifest.xml is rewritten on each build.
        if (apk.exists()) return Files.readAllBytes(apk.toPath());
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.renrazo.android\" android:versionCode=\"12\" android:versionName=\"0.3.0\">"
                + "<application android:hasCode=\"false\"/></manifest>");
        // Uses keytool from the running JDK to make a fresh P-256 EC key in a PKCS12 store. The CN
        // is the key name, so different names give different certificates.
        run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "secret1", "-alias", "k", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=" + key, "-validity", "2");
        // aapt must be on the PATH, and it links against framework resources at a fixed system
        // path.
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
        // Signs the APK in place, with the same store password as keytool. Turning v4 off keeps
        // apksigner from writing a separate signature file next to the APK.
        run("apksigner", "sign", "--ks", ks.getPath(), "--ks-pass", "pass:secret1", "--min-sdk-version", "24",
                "--v4-signing-enabled", "false", apk.getPath());
        return Files.readAllBytes(apk.toPath());
    }

    /** The app on an arm64 device, installed with the "app" key's certificate; signed in as a guest when asked. */
    static void start(boolean signIn) throws Exception {
        ExampleHost.start();
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        apk("app");
        PackageManager pm = ExampleHost.activity.getPackageManager();
        // Install permission starts out denied, so installs pass through the "permission" state
        // until a test grants it.
        shadowOf(pm).setCanRequestPackageInstalls(false);
        // Copies the signing info of the built app.apk onto the installed package record. The
        // installed app and every APK signed with "app" then share one certificate.
        shadowOf(pm).getInternalMutablePackageInfo("com.renrazo.android").signingInfo =
                pm.getPackageArchiveInfo(new File(dir, "app.apk").getPath(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
        if (signIn) signIn();
    }

    static void signIn() {
        ExampleHost.server.addActivationCode("RZ-UPDATE-1");
        // A null error confirms the guest sign-in with the code just registered on the server.
        assertNull(ExampleHost.call("activateGuest", Collections.singletonMap("code", "RZ-UPDATE-1")).error);
    }

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Produces lowercase hex, two digits per byte, 64 characters in all.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The server's release (the contract's fields) for these APK bytes. */
    static void release(byte[] apk, String sha256, long bytes) throws Exception {
        // The declared sha256 and size are passed separately from the served bytes, so a test can
        // declare values that disagree with the body.
        ExampleHost.server.setRelease(new JSONObject().put("version", "0.3.0").put("build", 12).put("filename", "renrazo-0.3.0.apk")
                .put("sha256", sha256).put("bytes", bytes).put("min_sdk", 26), apk);
    }

    static JSONObject call(String method) {
        ExampleHost.Reply reply = ExampleHost.call(method, null);
        assertNull(reply.error);
        // Fails the test on any error, then exposes the reply value as a JSONObject.
        return (JSONObject) JSONObject.wrap(reply.value);
    }

    static JSONObject stored() throws Exception {
        return ExampleHost.activity.store.read().optJSONObject("app_update");
    }

    static DownloadManager downloads() {
        return ExampleHost.activity.getSystemService(DownloadManager.class);
    }

    /** Plays the device's download service: fetches the enqueued request from the server and completes it. */
    static void download() throws Exception {
        // startUpdate stores the DownloadManager id, and that id finds the request in the shadow.
        long id = stored().getLong("download_id");
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // Copies every header of the enqueued request, so the server sees exactly what the app
        // attached to it.
        for (Pair<String, String> header : request.getRequestHeaders()) connection.setRequestProperty(header.first, header.second);
        byte[] body = connection.getInputStream().readAllBytes();
        // Registers the body under the all_downloads URI for this id, so reading the download by
        // its id yields these bytes.
        shadowOf(ExampleHost.activity.getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), id), new ByteArrayInputStream(body));
        request.setBytesSoFar(body.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    static boolean event(String type) throws Exception {
        for (JSONObject e : ExampleHost.events) if (type.equals(e.optString("type"))) return true;
        return false;
    }

    /**
     * Publishes the release, expects "downloading" from startUpdate, completes the download, then
     * returns the verification outcome reported by updateStatus.
     */
    static JSONObject startAndDownload(byte[] apk, String sha256, long bytes) throws Exception {
        release(apk, sha256, bytes);
        assertEquals("downloading", call("startUpdate").getString("state"));
        download();
        return call("updateStatus");
    }

    @Test
    public void startUpdateEnqueuesTheGrantedDownload() throws Exception {
        start(false);
        byte[] apk = apk("app");
        release(apk, sha256(apk), apk.length);
        // Before sign-in, startUpdate is refused even though a release exists.
        assertEquals("authentication_required", ExampleHost.call("startUpdate", null).error);
        signIn();
        JSONObject status = call("startUpdate");
        assertEquals("downloading", status.getString("state"));
        assertEquals("0.3.0", status.getString("version"));
        DownloadManager.Request request = shadowOf(downloads()).getRequest(stored().getLong("download_id"));
        assertEquals(ExampleHost.server.baseUrl() + "/mobile/v1/update/apk/", shadowOf(request).getUri().toString());
        assertTrue(event("updateChanged"));
        // Re-publishes with a declared size of 2^50 bytes. Once the running download is cancelled,
        // a new start fails with update_storage.
        release(apk, sha256(apk), 1L << 50);
        call("cancelUpdate");
        assertEquals("update_storage", ExampleHost.call("startUpdate", null).error);
    }

    @Test
    public void updateStatusVerifiesTheFinishedDownload() throws Exception {
        start(true);
        byte[] apk = apk("app");
        JSONObject status = startAndDownload(apk, sha256(apk), apk.length);
        assertEquals("ready", status.getString("state"));
        // When ready, the APK is staged under files/updates with the release filename, and a
        // notification with id 62873 is posted.
        assertTrue(new File(ExampleHost.activity.getFilesDir(), "updates/renrazo-0.3.0.apk").isFile());
        assertNotNull(shadowOf(ExampleHost.activity.getSystemService(NotificationManager.class)).getNotification(62873));
    }

    @Test
    public void cancelUpdateClearsIt() throws Exception {
        start(true);
        byte[] apk = apk("app");
        release(apk, sha256(apk), apk.length);
        call("startUpdate");
        long id = stored().getLong("download_id");
        assertEquals("idle", call("cancelUpdate").getString("state"));
        assertNull(stored());
        // Cancelling removes both the stored record and the DownloadManager request.
        assertNull(shadowOf(downloads()).getRequest(id));
    }

    @Test
    public void installUpdateCommitsTheVerifiedApkAndTheReceiverTakesTheResult() throws Exception {
        start(true);
        byte[] apk = apk("app");
        assertEquals("ready", startAndDownload(apk, sha256(apk), apk.length).getString("state"));
        // The install that startUpdate requested asks for the permission first; installUpdate asks again.
        for (int i = 0; i < 200 && !"permission".equals(stored().getString("state")); i++) ExampleHost.idle(50, null);
        // Drains earlier launches, so the next intent read is the one installUpdate starts.
        while (shadowOf(ExampleHost.activity).getNextStartedActivity() != null) { }
        assertNull(ExampleHost.call("installUpdate", null).error);
        assertEquals("permission", stored().getString("state"));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(ExampleHost.activity).getNextStartedActivity().getAction());
        shadowOf(ExampleHost.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Grants the install permission, then resumes the activity; the record then moves to
        // "installing".
        ExampleHost.activity.onResume();
        for (int i = 0; i < 200 && !"installing".equals(stored().getString("state")); i++) ExampleHost.idle(50, null);
        assertEquals("installing", stored().getString("state"));
        int session = stored().getInt("installer_session");
        PackageInstaller installer = ExampleHost.activity.getPackageManager().getPackageInstaller();
        // Reads the shadow's session map and that session's status receiver by reflection, so the
        // test can answer as the installer would.
        Map<Integer, PackageInstaller.Session> sessions = ReflectionHelpers.getField(shadowOf(installer), "sessions");
        IntentSender receiver = ReflectionHelpers.getField(Shadow.extract(sessions.get(session)), "statusReceiver");
        // A STATUS_FAILURE result for this session makes the receiver mark the update failed with
        // update_install and drop installer_session.
        receiver.sendIntent(ExampleHost.activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, session)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE), null, null);
        for (int i = 0; i < 200 && !"failed".equals(stored().getString("state")); i++) ExampleHost.idle(50, null);
        assertEquals("update_install", stored().getString("error"));
        assertNull(stored().opt("installer_session"));
    }

    @Test
    public void verifyJobStagesAFinishedDownloadInTheBackground() throws Exception {
        start(true);
        byte[] apk = apk("app");
        release(apk, sha256(apk), apk.length);
        call("startUpdate");
        download();
        // A second startUpdate after the download has finished leaves a pending job with id 62874
        // in the JobScheduler.
        call("startUpdate");
        JobScheduler scheduler = ExampleHost.activity.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(62874));
        UpdateVerifyJobService service = Robolectric.buildService(UpdateVerifyJobService.class).create().get();
        // onStartJob returning true means the job goes on asynchronously. The loop then waits for
        // the state, and the job has finished by then.
        assertTrue(service.onStartJob(null));
        for (int i = 0; i < 200 && !"permission".equals(stored().getString("state")); i++) ExampleHost.idle(50, null);
        assertTrue(shadowOf(service).getIsJobFinished());
        // Staged and ready; the install that startUpdate requested then asks for the install permission.
        assertTrue(new File(ExampleHost.activity.getFilesDir(), "updates/renrazo-0.3.0.apk").isFile());
        assertEquals("permission", stored().getString("state"));
    }

    @Test
    public void integrityChecksFailTheUpdate() throws Exception {
        start(true);
        byte[] apk = apk("app"), foreign = apk("foreign");
        byte[] grown = Arrays.copyOf(apk, apk.length + 1);
        // Four cases, each ending in update_integrity: the hash of another APK; an APK signed with
        // a foreign key but with a matching hash and size; a body one byte longer than the
        // declared size; a declared size one byte too large.
        Object[][] cases = {{apk, sha256(foreign), apk.length}, {foreign, sha256(foreign), foreign.length},
                {grown, sha256(grown), apk.length}, {apk, sha256(apk), apk.length + 1}};
        for (Object[] c : cases) {
            JSONObject status = startAndDownload((byte[]) c[0], (String) c[1], ((Number) c[2]).longValue());
            assertEquals("failed", status.getString("state"));
            assertEquals("update_integrity", status.getString("error"));
        }
        // None of the failed cases leaves a file in the updates directory.
        assertEquals(0, new File(ExampleHost.activity.getFilesDir(), "updates").list().length);
    }
}
