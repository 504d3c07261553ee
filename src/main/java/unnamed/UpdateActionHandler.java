/*
 * Runs one of several app-update or status actions, chosen by the type code given at construction,
 * through transform with a single untyped argument. Type 0 installs a downloaded release: under
 * UpdateUtils.lock it checks the file against the stored release, then streams it into a
 * PackageInstaller session while hashing it again, and returns the session id. Type 5 asks the
 * server for a release grant and queues the APK with DownloadManager. The remaining types read or
 * reset the stored update state, or post results to the activity's main handler. Any exception
 * reaches the caller as thrown, without wrapping.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.renrazo.android.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import kotlin.Unit;

public final class UpdateActionHandler implements Transformer {
    /**
     * Selects the branch in transform: 0 to 10 have their own cases, and any other value falls to
     * the default, which expects a Map.
     */
    public final int type;
    public final MainActivity activity;

    public UpdateActionHandler(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object transform(Object obj) {
        try {
            switch (this.type) {
                case 0: {
                    final Context context = this.activity;
                    // The argument must be the TaskContext whose checkActive lets the copy loop
                    // below stop when the task is cancelled.
                    final TaskContext ctx = (TaskContext) obj;
                    File file;
                    // Verify the downloaded APK while holding the update lock.
                    synchronized (UpdateUtils.lock) {
                        // A missing app_update record throws at once. The state must then be
                        // ready, permission or installing, so a record in any other state, such as
                        // downloading, is rejected.
                        JSONObject appUpdate = new SettingsStore(context).read().optJSONObject("app_update");
                        if (appUpdate == null) {
                            throw new IllegalStateException();
                        }
                        if (!Arrays.asList(new String[]{"ready", "permission", "installing"}).contains(appUpdate.optString("state"))) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        JSONObject jSONObject = appUpdate.getJSONObject("release");
                        final UpdateRelease parseRelease = ReleaseParser.parseRelease(jSONObject);
                        // The APK is read from the updates folder in app-private storage, under
                        // the filename given by the release.
                        File updatesDir = new File(context.getFilesDir(), "updates");
                        updatesDir.mkdirs();
                        file = new File(updatesDir, parseRelease.filename);
                        if (!file.isFile()) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Comparing canonical parents rejects a filename whose resolved location
                        // is not directly inside the updates folder, for example one containing
                        // ../ or a subfolder such as a/b.apk.
                        File parentDir = file.getCanonicalFile().getParentFile();
                        File expectedDir = new File(context.getFilesDir(), "updates");
                        expectedDir.mkdirs();
                        if (!Checks.areEqual(parentDir, expectedDir.getCanonicalFile())) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        FileInputStream input = new FileInputStream(file);
                        String sha256;
                        try {
                            // Hashes the file in 64 KiB chunks; the loop ends when read returns -1
                            // at end of file.
                            MessageDigest instance = MessageDigest.getInstance("SHA-256");
                            byte[] bytes = new byte[65536];
                            while (true) {
                                int read = input.read(bytes);
                                if (read < 0) {
                                    break;
                                }
                                instance.update(bytes, 0, read);
                            }
                            byte[] digest = instance.digest();
                            StringBuilder sb = new StringBuilder();
                            sb.append((CharSequence) "");
                            int i = 0;
                            for (byte b : digest) {
                                i++;
                                if (i > 1) {
                                    sb.append((CharSequence) "");
                                }
                                // Each byte becomes two lowercase hex digits, so the 32-byte
                                // digest gives 64 characters. A negative byte is formatted
                                // unsigned, so -1 gives ff.
                                String hex = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                                sb.append((CharSequence) hex);
                            }
                            sb.append((CharSequence) "");
                            sha256 = sb.toString();
                        } catch (Throwable th) {
                            // closeFinally closes the stream, keeps the original error primary and
                            // adds any close failure to it, then the original is rethrown.
                            kotlin.io.CloseableKt.closeFinally(input, th);
                            throw th;
                        }
                        input.close();
                        // verifyApk receives the measured size and digest to compare with the
                        // release, and it runs while the lock is still held.
                        UpdateUtils.verifyApk(context, file, parseRelease, file.length(), sha256);
                    }
                    // The store is read again after the lock is released, and the release used for
                    // the session comes from this second read.
                    final SettingsStore store = new SettingsStore(context);
                    JSONObject appUpdate = store.read().getJSONObject("app_update");
                    UpdateRelease release = ReleaseParser.parseRelease(appUpdate.getJSONObject("release"));
                    // Abandons any session id recorded by an earlier attempt; -1 is passed when
                    // none is stored.
                    UpdateUtils.abandonInstallerSession(context, appUpdate.optInt("installer_session", -1));
                    PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
                    // A full install of this app's own package. The size lets the
                    // installer reserve space up front.
                    PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    sessionParams.setAppPackageName(context.getPackageName());
                    sessionParams.setSize(release.bytes);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Api31Impl.configureSession(sessionParams);
                    }
                    final int sessionId = packageInstaller.createSession(sessionParams);
                    // A random UUID without dashes, saved with the session id and checked after
                    // the write by verifyInstallerProof.
                    final String proof = StringUtils.removeDashes(UUID.randomUUID().toString());
                    PackageInstaller.Session session;
                    try {
                        // The session id and proof are recorded before the session is opened. If
                        // recording or opening fails, the new session is abandoned before
                        // rethrowing.
                        store.update(new InstallerSessionEdit(release, sessionId, proof, 0));
                        session = packageInstaller.openSession(sessionId);
                    } catch (Exception e) {
                        UpdateUtils.abandonInstallerSession(context, sessionId);
                        throw e;
                    }
                    // Stream the verified APK into the installer session.
                    try {
                        try {
                            // Declares the full release size for base.apk, starting at offset 0.
                            OutputStream output = session.openWrite("base.apk", 0L, release.bytes);
                            try {
                                MessageDigest instance2 = MessageDigest.getInstance("SHA-256");
                                FileInputStream input2 = new FileInputStream(file);
                                long j;
                                try {
                                    byte[] bytes3 = new byte[65536];
                                    j = 0L;
                                    while (true) {
                                        // Checked before every chunk so a cancelled task stops
                                        // mid-copy; the outer catch then abandons the session.
                                        ctx.checkActive();
                                        int read2 = input2.read(bytes3);
                                        if (read2 < 0) {
                                            break;
                                        }
                                        j += read2;
                                        // Fails as soon as more bytes than the release size
                                        // arrive, before they are written. For example, with 1,000
                                        // expected bytes and a 1,024-byte file, this fails on the
                                        // first chunk.
                                        if (j > release.bytes) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        instance2.update(bytes3, 0, read2);
                                        output.write(bytes3, 0, read2);
                                    }
                                } catch (Throwable th2) {
                                    kotlin.io.CloseableKt.closeFinally(input2, th2);
                                    throw th2;
                                }
                                input2.close();
                                boolean valid = false;
                                // The file is hashed again during the copy, so the check covers
                                // the exact bytes sent to the installer. A file shorter than
                                // expected leaves valid false without computing the digest.
                                if (j == release.bytes) {
                                    byte[] digest2 = instance2.digest();
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append((CharSequence) "");
                                    int i2 = 0;
                                    for (byte b2 : digest2) {
                                        i2++;
                                        if (i2 > 1) {
                                            sb2.append((CharSequence) "");
                                        }
                                        String hex = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b2)}, 1));
                                        sb2.append((CharSequence) hex);
                                    }
                                    sb2.append((CharSequence) "");
                                    // The hex digest must equal release.sha256 exactly, including
                                    // letter case.
                                    valid = sb2.toString().equals(release.sha256);
                                }
                                if (!valid) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                // fsync commits the written data to disk before the output stream
                                // is closed.
                                session.fsync(output);
                            } catch (Throwable th3) {
                                kotlin.io.CloseableKt.closeFinally(output, th3);
                                throw th3;
                            }
                            kotlin.io.CloseableKt.closeFinally(output, null);
                        } catch (Throwable th4) {
                            kotlin.io.CloseableKt.closeFinally(session, th4);
                            throw th4;
                        }
                        session.close();
                        // A final cancellation check and the proof check run after the session is
                        // closed and before the id is returned.
                        ctx.checkActive();
                        if (!UpdateUtils.verifyInstallerProof(context, sessionId, proof)) {
                            throw new IllegalStateException("Check failed.");
                        }
                    } catch (Exception e) {
                        // Any failure after the session exists abandons that session id, then
                        // rethrows the same exception.
                        UpdateUtils.abandonInstallerSession(context, sessionId);
                        throw e;
                    }
                    // The int session id is returned boxed as an Integer.
                    return sessionId;
                }
                case 1: {
                    MainActivity mainActivity = this.activity;
                    // Posts the result to the main thread. Cases 1 and 9 differ only in the mode
                    // passed to ActivityResultTask.
                    Result result = (Result) obj;
                    mainActivity.mainHandler.post(new ActivityResultTask(mainActivity, result, 0));
                    return Unit.INSTANCE;
                }
                case 2: {
                    final TaskContext ctx2 = (TaskContext) obj;
                    // The argument is the TaskContext passed on to fetchStatus, and the JSON
                    // result is converted with jsonToJava.
                    return MainActivity.jsonToJava(SingletonLists.fetchStatus(activity, false, ctx2));
                }
                case 3: {
                    SettingsStore settingsStore = activity.store;
                    if (settingsStore != null) {
                        // Builds the inbox from the activity's store. A null store is reported
                        // through throwUninitialized instead.
                        return MainActivity.jsonToJava(InboxUtils.buildInbox(settingsStore.read()));
                    }
                    Checks.throwUninitialized("store");
                    throw null;
                }
                case 4: {
                    final TaskContext ctx3 = (TaskContext) obj;
                    return MainActivity.jsonToJava(UpdateUtils.verifyDownload(activity, ctx3));
                }
                case 5: {
                    Context context = this.activity;
                    final TaskContext ctx4 = (TaskContext) obj;
                    final SettingsStore store2 = new SettingsStore(context);
                    // A blank stored token fails with authentication_required and status 401
                    // before any request is made.
                    final String token = store2.read().optString("token");
                    if (StringUtils.isBlank(token)) {
                        throw new ApiException("authentication_required", 401);
                    }
                    JSONObject optJSONObject = store2.read().optJSONObject("app_update");
                    // If the update is already downloading or waiting to install, returns its
                    // current status instead of asking for a new grant. A missing record gives
                    // null, which matches no state.
                    if (Arrays.asList(new String[]{"downloading", "ready", "permission", "installing"}).contains(optJSONObject == null ? null : optJSONObject.optString("state"))) {
                        return MainActivity.jsonToJava(UpdateUtils.getUpdateStatus(context));
                    }
                    // Posts an empty JSON body to the grant endpoint, using the stored token and
                    // this task context.
                    JSONObject grant = ApiClient.request("/mobile/v1/update/grant/", token, new JSONObject(), null, ctx4, 8);
                    JSONObject jSONObject2 = grant.getJSONObject("release");
                    final UpdateRelease parseRelease2 = ReleaseParser.parseRelease(jSONObject2);
                    // The grant is accepted only when the build is above 11, the device meets
                    // minSdk, the device supports arm64-v8a, and the download path matches
                    // exactly.
                    if (parseRelease2.build <= 11 || Build.VERSION.SDK_INT < parseRelease2.minSdk || !kotlin.collections.ArraysKt.contains(Build.SUPPORTED_ABIS, "arm64-v8a") || !Checks.areEqual(grant.getString("download_path"), "/mobile/v1/update/apk/")) {
                        Errors.requireFailed("Failed requirement.");
                        return null;
                    }
                    final String ticket = grant.getString("ticket");
                    // The value must be 40 to 2000 characters long inclusive, so a length of 39 or
                    // 2001 fails.
                    if (!(40 <= ticket.length() && ticket.length() < 2001)) {
                        Errors.requireFailed("Failed requirement.");
                        return null;
                    }
                    // It must contain no carriage return or line feed, because it is placed in an
                    // HTTP header below.
                    for (int i = 0; i < ticket.length(); i++) {
                        char ch = ticket.charAt(i);
                        if (ch == '\r' || ch == '\n') {
                            Errors.requireFailed("Failed requirement.");
                            return null;
                        }
                    }
                    ctx4.checkActive();
                    // The stored token must still equal the one used for the grant, so a token
                    // change during the network call aborts.
                    if (!Checks.areEqual(store2.read().optString("token"), token)) {
                        Errors.requireFailed("Failed requirement.");
                        return null;
                    }
                    JSONObject updateStatus;
                    // Every check is repeated under the lock, because the token or the update
                    // state may have changed since the first checks.
                    synchronized (UpdateUtils.lock) {
                        ctx4.checkActive();
                        if (!Checks.areEqual(store2.read().optString("token"), token)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        Collection activeStates = Arrays.asList(new String[]{"downloading", "ready", "permission", "installing"});
                        JSONObject current = store2.read().optJSONObject("app_update");
                        String state = current == null ? null : current.optString("state");
                        if (activeStates.contains(state)) {
                            updateStatus = UpdateUtils.getUpdateStatus(context);
                        } else {
                            // Needs usable space of at least three times the release size; for
                            // example, a 40,000,000-byte release needs 120,000,000 bytes. Status
                            // 507 reports insufficient storage, as it does for a null download
                            // folder.
                            if (UpdateUtils.getUpdatesDir(context).getUsableSpace() < parseRelease2.bytes * 3L) {
                                throw new ApiException("update_storage", 507);
                            }
                            // Existing update state is cleared only after the space check passes.
                            UpdateUtils.clearUpdate(context);
                            File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                            if (downloadDir == null) {
                                throw new ApiException("update_storage", 507);
                            }
                            File file2 = new File(downloadDir, parseRelease2.filename);
                            // A leftover file with the target name is deleted first; if it cannot
                            // be deleted, this throws.
                            if (file2.exists() && !file2.delete()) {
                                throw new IllegalStateException("Check failed.");
                            }
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ApiClient.baseUrl + "/mobile/v1/update/apk/"));
                            request.addRequestHeader("Authorization", "ExampleAppUpdate " + ticket);
                            request.addRequestHeader("User-Agent", "ExampleApp-Android/0.2.0");
                            request.setTitle("ExampleApp " + parseRelease2.version);
                            request.setMimeType("application/vnd.android.package-archive");
                            // Metered networks are allowed, but roaming is not.
                            request.setAllowedOverMetered(true);
                            request.setAllowedOverRoaming(false);
                            // VISIBILITY_VISIBLE shows a notification while the download runs, with no
                            // completion notice.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, parseRelease2.filename);
                            DownloadManager downloadManager = context.getSystemService(DownloadManager.class);
                            long downloadId = downloadManager.enqueue(request);
                            try {
                                // The download id is saved with the token and release. If saving
                                // fails, the queued download is removed, so it is not left without
                                // a record.
                                store2.update(new UpdateAction(token, downloadId, parseRelease2, 0));
                            } catch (Exception e2) {
                                downloadManager.remove(downloadId);
                                throw e2;
                            }
                            UpdateUtils.notifyUpdateChanged();
                            updateStatus = UpdateUtils.getUpdateStatus(context);
                        }
                    }
                    return MainActivity.jsonToJava(updateStatus);
                }
                case 6: {
                    // Clears the update state and returns the resulting status as Java values.
                    UpdateUtils.clearUpdate(activity);
                    return MainActivity.jsonToJava(UpdateUtils.getUpdateStatus(activity));
                }
                case 7: {
                    // Cases 7 and 10 both set the stored state to ready.
                    UpdateUtils.setUpdateState(activity, "ready");
                    return Unit.INSTANCE;
                }
                case 8: {
                    // Unlike the other status cases, this returns the status JSON without
                    // jsonToJava.
                    return UpdateUtils.getUpdateStatus(activity);
                }
                case 9: {
                    MainActivity mainActivity = this.activity;
                    Result result = (Result) obj;
                    mainActivity.mainHandler.post(new ActivityResultTask(mainActivity, result, 1));
                    return Unit.INSTANCE;
                }
                case 10: {
                    UpdateUtils.setUpdateState(activity, "ready");
                    return Unit.INSTANCE;
                }
                default: {
                    // Any other type expects a Map and posts it to the main thread in a
                    // MainThreadAction with mode 2.
                    Map args = (Map) obj;
                    activity.mainHandler.post(new MainThreadAction(2, activity, args));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable th) {
            // Every exception, checked ones included, leaves transform unchanged instead of being
            // wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
