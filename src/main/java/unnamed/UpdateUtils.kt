/*
 * Keeps an app's self-update flow in one object, with its state stored under the "app_update" key
 * of SettingsStore. getUpdateStatus polls DownloadManager and, once a download succeeds, schedules
 * UpdateVerifyJobService. verifyDownload then copies and hashes the file, checks it with verifyApk
 * and stages it in the updates directory. commitInstallSession commits a PackageInstaller session
 * whose result broadcast carries the session id and a stored proof, and onInstallResult checks
 * both again. The same object reads and writes baseline profile and profile metadata streams
 * through ProfileIo, where the readers and the write helpers share one byte layout. Other helpers
 * resume coroutine continuations with thread-context handling, convert values to JSON, build a
 * tunnel config from a proxy outbound, and decode bit fields and code-table text from byte arrays.
 */
package unnamed

import android.app.DownloadManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.util.Log

import com.renrazo.android.UpdateInstallReceiver
import com.renrazo.android.UpdateVerifyJobService

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Array as ReflectArray
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.time.Instant
import java.util.Arrays
import java.util.BitSet
import java.util.TreeMap
import java.util.concurrent.CancellationException
import java.util.regex.Pattern

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import sun.misc.Unsafe

import kotlin.math.sqrt

object UpdateUtils {
    @JvmField
    var entry: StateEntry? = null

    @Volatile
    @JvmField
    var activityVisible: Boolean = false

    /**
     * Holds the session id, proof and confirmation intent of an install waiting for the user.
     * onInstallResult sets it on STATUS_PENDING_USER_ACTION and clears it on any other status;
     * abandonInstallerSession clears it when the session id matches.
     */
    @Volatile
    @JvmField
    var pendingInstall: PendingInstall? = null

    /**
     * setUpdateState, getUpdateStatus, verifyDownload and clearUpdate hold this monitor so their
     * reads and rewrites of the "app_update" record do not interleave. verifyDownload calls
     * getUpdateStatus while holding it, which works because JVM monitors are reentrant. failUpdate
     * and verifyInstallerProof do not take it themselves.
     */
    @JvmField
    val lock = Any()

    @JvmField
    val STATE = SharedState()

    @JvmField
    val NO_BYTES = ByteArray(0)

    /**
     * Each position table is a list of 1-based bit positions in the form readBits takes, read most
     * significant first in the listed order; this one yields a 10-bit value.
     */
    @JvmField
    val TEN_BIT_POSITIONS = byteArrayOf(55, 56, 57, 58, 59, 60, 49, 50, 51, 52)

    /**
     * Six positions, so readBits returns 0..63; the same list opens BIT_POSITION_GROUPS.
     */
    @JvmField
    val SIX_BIT_POSITIONS = byteArrayOf(39, 40, 41, 42, 31, 32)

    /**
     * Thirty positions, giving a value below 2^30 from readBits; the list is the second to sixth
     * groups of BIT_POSITION_GROUPS joined in order.
     */
    @JvmField
    val THIRTY_BIT_POSITIONS = byteArrayOf(33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23, 24, 13, 14,
            15, 16, 17, 18, 7, 8, 9, 10, 11, 12, 1, 2)

    /**
     * Six groups of six positions; reading each group on its own with readBits gives six values in
     * 0..63 instead of one combined number.
     */
    @JvmField
    val BIT_POSITION_GROUPS = arrayOf(byteArrayOf(39, 40, 41, 42, 31, 32), byteArrayOf(33, 34, 35, 36, 25, 26),
            byteArrayOf(27, 28, 29, 30, 19, 20), byteArrayOf(21, 22, 23, 24, 13, 14),
            byteArrayOf(15, 16, 17, 18, 7, 8), byteArrayOf(9, 10, 11, 12, 1, 2))

    /**
     * Five character tables that decodeMessage indexes by byte value; table 0 is active at the
     * start, and characters U+FFF0..U+FFF9 shift or latch between tables.
     */
    @JvmField
    val CODE_TABLES = arrayOf("",
            "",
            "",
            "",
            "")

    @JvmField
    val UNDEFINED = NamedMarker("UNDEFINED", 3)

    /**
     * claimReusableTask writes this into a DispatchedResumable's reusable slot to show the slot is
     * taken; finding it there makes the claim loop read the slot again.
     */
    @JvmField
    val REUSABLE_CLAIMED = NamedMarker("REUSABLE_CLAIMED", 3)

    @JvmField
    val EMPTY_ENTRY = StateEntry(null, null, null, 10)

    @JvmField
    val EMPTY_BYTES = ByteArray(0)

    @JvmField
    val ZERO_BYTES = ByteArray(0)

    /**
     * updateThreadContext returns this when the context has no elements to update. Callers compare
     * it by identity to skip checkUndispatched, and restoreThreadContext treats it as nothing to
     * undo.
     */
    @JvmField
    val NO_THREAD_ELEMENTS = NamedMarker("NO_THREAD_ELEMENTS", 3)

    /**
     * Reads a profile metadata stream from the dex count onward, with the version bytes passed in.
     * V001_N metadata has a one-byte dex count and METADATA_V002 a two-byte one. Each count is
     * followed by a 4-byte uncompressed size, a 4-byte compressed size and the compressed body,
     * which ProfileIo.readCompressed inflates for readMetadataV1 or readMetadataV2. V001_N
     * metadata is refused when the target profile is V015_S. Each failure goes through
     * Errors.checkFailed and then gives null.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun readMeta(stream: FileInputStream, metadataVersion: ByteArray, desiredVersion: ByteArray,
            profiles: Array<ProfileData>): Array<ProfileData>? {
        val metadataV1 = ProfileIo.METADATA_V001_N
        if (Arrays.equals(metadataVersion, metadataV1)) {
            if (!Arrays.equals(ProfileIo.V015_S, desiredVersion)) {
                if (Arrays.equals(metadataVersion, metadataV1)) {
                    val dexCount = ProfileIo.readUInt(stream, 1).toInt()
                    val uncompressedSize = ProfileIo.readUInt(stream, 4)
                    val contents = ProfileIo.readCompressed(stream, ProfileIo.readUInt(stream, 4).toInt(),
                            uncompressedSize.toInt())
                    // read() gives -1 at the end of the stream, so nothing after the body passes.
                    // A single 0 byte also passes, and any other byte counts as content after the
                    // end.
                    if (stream.read() <= 0) {
                        ByteArrayInputStream(contents).use { return readMetadataV1(it, dexCount, profiles) }
                    }
                    Errors.checkFailed("Content found after the end of file")
                    return null
                }
                Errors.checkFailed("Unsupported meta version")
                return null
            }
            Errors.checkFailed("Requires new Baseline Profile Metadata. Please rebuild the APK with Android Gradle Plugin 7.2 Canary 7 or higher")
            return null
        }
        if (Arrays.equals(metadataVersion, ProfileIo.METADATA_V002)) {
            val dexCount = ProfileIo.readUInt(stream, 2).toInt()
            val uncompressedSize = ProfileIo.readUInt(stream, 4)
            val contents = ProfileIo.readCompressed(stream, ProfileIo.readUInt(stream, 4).toInt(),
                    uncompressedSize.toInt())
            if (stream.read() <= 0) {
                // desiredVersion is passed on so readMetadataV2 can decide whether to keep the
                // class lists it reads.
                ByteArrayInputStream(contents).use { return readMetadataV2(it, desiredVersion, dexCount, profiles) }
            }
            Errors.checkFailed("Content found after the end of file")
            return null
        }
        Errors.checkFailed("Unsupported meta version")
        return null
    }

    /**
     * Fills V001_N metadata into the given profiles in place. All headers come first (2-byte name
     * length, 2-byte class count, UTF-8 dex name), then each dex's delta-encoded class list in the
     * same order, so names must match profiles index by index. An empty body returns an empty
     * array rather than profiles; a count or name mismatch goes through Errors.checkFailed and
     * gives null.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun readMetadataV1(stream: ByteArrayInputStream, dexCount: Int, profiles: Array<ProfileData>): Array<ProfileData>? {
        if (stream.available() == 0) {
            return emptyArray()
        }
        if (dexCount == profiles.size) {
            val names = arrayOfNulls<String>(dexCount)
            val classCounts = IntArray(dexCount)
            for (index in 0 until dexCount) {
                val nameLength = ProfileIo.readUInt(stream, 2).toInt()
                classCounts[index] = ProfileIo.readUInt(stream, 2).toInt()
                names[index] = String(ProfileIo.readBytes(stream, nameLength), StandardCharsets.UTF_8)
            }
            for (index in 0 until dexCount) {
                val profile = profiles[index]
                if (profile.dexName != names[index]) {
                    Errors.checkFailed("Order of dexfiles in metadata did not match baseline")
                    return null
                }
                profile.classSetSize = classCounts[index]
                profile.classes = readClasses(stream, profile.classSetSize)
            }
            return profiles
        }
        Errors.checkFailed("Mismatched number of dex files found in metadata")
        return null
    }

    /**
     * Parses METADATA_V002 records. Each record is a 2-byte value that is skipped, a 2-byte key
     * length, the key, a 4-byte type id count, a 2-byte class count and that many delta-encoded
     * class indexes. Records are matched to profiles by dex name, not by position. typeIdCount is
     * stored for every record, but classes are kept only when the desired version is V001_N.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun readMetadataV2(stream: ByteArrayInputStream, desiredVersion: ByteArray, dexCount: Int,
            profiles: Array<ProfileData>): Array<ProfileData>? {
        if (stream.available() == 0) {
            return emptyArray()
        }
        if (dexCount == profiles.size) {
            for (index in 0 until dexCount) {
                ProfileIo.readUInt(stream, 2)
                val keyLength = ProfileIo.readUInt(stream, 2).toInt()
                val key = String(ProfileIo.readBytes(stream, keyLength), StandardCharsets.UTF_8)
                val typeIdCount = ProfileIo.readUInt(stream, 4)
                val classCount = ProfileIo.readUInt(stream, 2).toInt()
                var profile: ProfileData? = null
                if (profiles.size > 0) {
                    // The key may carry the apk name before a '!' or ':' separator
                    var separatorIndex = key.indexOf("!")
                    if (separatorIndex < 0) {
                        separatorIndex = key.indexOf(":")
                    }
                    // Example: key "base.apk!classes2.dex" gives "classes2.dex". "classes.dex" has
                    // no separator and is used whole, as is a key whose separator is its first
                    // character, since only an index above 0 is cut.
                    val dexName = if (separatorIndex > 0) key.substring(separatorIndex + 1) else key
                    for (candidate in profiles) {
                        if (candidate.dexName == dexName) {
                            profile = candidate
                            break
                        }
                    }
                }
                if (profile == null) {
                    Errors.checkFailed("Missing profile key: " + key)
                    return null
                }
                profile.typeIdCount = typeIdCount
                // The class list is read even when it is not kept, so the next record starts at
                // the right byte.
                val classes = readClasses(stream, classCount)
                if (Arrays.equals(desiredVersion, ProfileIo.V001_N)) {
                    profile.classSetSize = classCount
                    profile.classes = classes
                }
            }
            return profiles
        }
        Errors.checkFailed("Mismatched number of dex files found in metadata")
        return null
    }

    /**
     * Reads a V010_P profile: a one-byte dex count, a 4-byte uncompressed size, a 4-byte
     * compressed size and the compressed data, which goes to readProfileBody with apkName. Any
     * other version, or bytes after the body other than one 0 byte, goes through
     * Errors.checkFailed and gives null.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun readProfile(stream: FileInputStream, version: ByteArray, apkName: String): Array<ProfileData>? {
        if (Arrays.equals(version, ProfileIo.V010_P)) {
            val dexCount = ProfileIo.readUInt(stream, 1).toInt()
            val uncompressedSize = ProfileIo.readUInt(stream, 4)
            val contents = ProfileIo.readCompressed(stream, ProfileIo.readUInt(stream, 4).toInt(),
                    uncompressedSize.toInt())
            if (stream.read() <= 0) {
                ByteArrayInputStream(contents).use { return readProfileBody(it, apkName, dexCount) }
            }
            Errors.checkFailed("Content found after the end of file")
            return null
        }
        Errors.checkFailed("Unsupported version")
        return null
    }

    /**
     * Parses an inflated body laid out the way createCompressibleBody writes it for versions other
     * than O_MR1. All dex headers come first, then each dex's hot method region, delta-encoded
     * class list and method flag bitmap. Each header is a 2-byte name length, 2-byte class count,
     * 4-byte hot region size, 4-byte checksum, 4-byte method id count and the name. Methods go
     * into a TreeMap created here per dex: 1 marks a hot-region entry, and 2 and 4 come from the
     * two halves of the bitmap.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun readProfileBody(stream: ByteArrayInputStream, apkName: String, dexCount: Int): Array<ProfileData>? {
        if (stream.available() == 0) {
            return emptyArray()
        }
        val profiles = Array(dexCount) {
            val nameLength = ProfileIo.readUInt(stream, 2).toInt()
            val classSetSize = ProfileIo.readUInt(stream, 2).toInt()
            val hotMethodRegionSize = ProfileIo.readUInt(stream, 4)
            val dexChecksum = ProfileIo.readUInt(stream, 4)
            val numMethodIds = ProfileIo.readUInt(stream, 4)
            ProfileData(apkName, String(ProfileIo.readBytes(stream, nameLength), StandardCharsets.UTF_8), dexChecksum,
                    classSetSize, hotMethodRegionSize.toInt(), numMethodIds.toInt(), IntArray(classSetSize),
                    TreeMap<Int, Int>())
        }
        for (profile in profiles) {
            val available = stream.available()
            val hotMethodRegionSize = profile.hotMethodRegionSize
            val numMethodIds = profile.numMethodIds
            val methods = profile.methods
            // The region is measured by bytes remaining. With 100 bytes available and a 20-byte
            // region, entries are read until 80 remain, so hotMethodRegionSize must be exact.
            val regionEnd = available - hotMethodRegionSize
            var methodIndex = 0
            while (stream.available() > regionEnd) {
                // Method indexes are deltas from the previous entry: deltas 3 then 2 mark methods
                // 3 and 5.
                methodIndex += ProfileIo.readUInt(stream, 2).toInt()
                methods[methodIndex] = 1
                // Inline caches are skipped
                var inlineCacheCount = ProfileIo.readUInt(stream, 2).toInt()
                while (inlineCacheCount > 0) {
                    ProfileIo.readUInt(stream, 2)
                    var dexPcMapSize = ProfileIo.readUInt(stream, 1).toInt()
                    // Each inline cache is a 2-byte value and a 1-byte size. A size of 6 or 7 has
                    // nothing more to skip; any other size is a count of groups, each a 1-byte
                    // value, a 1-byte class count and that many 2-byte class ids.
                    if (dexPcMapSize != 6 && dexPcMapSize != 7) {
                        while (dexPcMapSize > 0) {
                            ProfileIo.readUInt(stream, 1)
                            var classCount = ProfileIo.readUInt(stream, 1).toInt()
                            while (classCount > 0) {
                                ProfileIo.readUInt(stream, 2)
                                classCount--
                            }
                            dexPcMapSize--
                        }
                    }
                    inlineCacheCount--
                }
            }
            // Stopping below regionEnd means the entries ran past the declared region size. The
            // class list and bitmap would then be read from the wrong place, so parsing stops with
            // null.
            if (stream.available() != regionEnd) {
                Errors.checkFailed("Read too much data during profile line parse")
                return null
            }
            profile.classes = readClasses(stream, profile.classSetSize)
            // The bitmap holds two bits per method id, rounded up to whole bytes. 5 ids need 10
            // bits; (10 + 7) and not 7 is 16, which is 2 bytes. Bit i gives flag 2 for method i,
            // and bit i + numMethodIds gives flag 4.
            val bitmap = BitSet.valueOf(ProfileIo.readBytes(stream, ((numMethodIds * 2 + 7) and 7.inv()) / 8))
            for (index in 0 until numMethodIds) {
                var flags = if (bitmap.get(index)) 2 else 0
                if (bitmap.get(index + numMethodIds)) {
                    flags = flags or 4
                }
                if (flags != 0) {
                    // Flags are ORed onto any hot-region value, so hot method 3 with its first
                    // bitmap bit set ends as 1 or 2, which is 3.
                    val existing = methods[index] ?: 0
                    methods[index] = flags or existing
                }
            }
        }
        return profiles
    }

    /**
     * Undoes updateThreadContext, given the value that call returned; NO_THREAD_ELEMENTS means
     * nothing was changed, so nothing is restored.
     */
    @JvmStatic
    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        if (oldState !== NO_THREAD_ELEMENTS) {
            if (oldState !is ThreadContextState) {
                context.fold(null, FoldOperation.RESTORE)
                Errors.fail()
                return
            }
            val elements = oldState.elements
            val last = elements.size - 1
            if (last >= 0) {
                elements[last]
                throw NullPointerException()
            }
        }
    }

    /**
     * Handles the result broadcast of a session committed by commitInstallSession. The action, URI
     * scheme, authority and exactly two path segments must match what that method builds. The
     * first segment must parse as an Int equal to the SESSION_ID extra, and the second must pass
     * verifyInstallerProof; otherwise the intent is ignored. A missing STATUS extra counts as
     * STATUS_FAILURE.
     */
    @JvmStatic
    fun onInstallResult(context: Context, intent: Intent) {
        if (intent.action == "com.exampleapp.android.UPDATE_INSTALL_RESULT") {
            val data = intent.data
            if (data != null && data.scheme == "exampleapp-update" && data.authority == "install"
                    && data.pathSegments.size == 2) {
                val sessionId = data.pathSegments[0].toIntOrNull()
                if (sessionId != null) {
                    val proof = data.pathSegments[1]
                    if (intent.getIntExtra("android.content.pm.extra.SESSION_ID", -1) == sessionId) {
                        if (verifyInstallerProof(context, sessionId, proof)) {
                            val status = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE)
                            // The installer needs the user to confirm. The confirmation intent is
                            // kept in pendingInstall only when the session's installer and target
                            // are both this package, and listeners get an "updateInstaller" event.
                            // If no activity is visible, UpdateScheduler.schedule is also called.
                            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                                val sessionInfo = context.packageManager.packageInstaller.getSessionInfo(sessionId)
                                if (sessionInfo != null
                                        && sessionInfo.installerPackageName == context.packageName
                                        && sessionInfo.appPackageName == context.packageName) {
                                    val confirmIntent = intent.getParcelableExtra<Intent>("android.intent.extra.INTENT")
                                    if (confirmIntent != null) {
                                        pendingInstall = PendingInstall(sessionId, proof, confirmIntent)
                                        VpnState.notifyListeners(mapOf("type" to "updateInstaller"))
                                        if (!activityVisible) {
                                            UpdateScheduler.schedule(context, true)
                                            return
                                        }
                                    }
                                }
                            } else {
                                // Any final status ends the pending confirmation. Success only
                                // notifies listeners. Other statuses abandon the session, store
                                // the status and proof through InstallStatusEvent, then notify.
                                pendingInstall = null
                                if (status == PackageInstaller.STATUS_SUCCESS) {
                                    VpnState.notifyListeners(mapOf("type" to "updateChanged"))
                                    return
                                }
                                abandonInstallerSession(context, sessionId)
                                SettingsStore(context).update(InstallStatusEvent(sessionId, status, proof))
                                VpnState.notifyListeners(mapOf("type" to "updateChanged"))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivers a finished task's result to delegate. The state becomes a Failure when
     * exceptionalResult finds an exception, otherwise the value from successfulResult. With
     * undispatched set, delegate must be a DispatchedResumable, or the cast throws. Its inner
     * continuation is then resumed on the calling thread between updateThreadContext and
     * restoreThreadContext, with the restore in finally so it runs even if resumeWith throws.
     * Without the flag, delegate.resume is used.
     */
    @JvmStatic
    fun dispatchResult(task: CancellableTask, delegate: ResultSink, undispatched: Boolean) {
        val state = task.takeState()
        val exception = task.exceptionalResult(state)
        val result: Any? = if (exception != null) {
            Failure(exception)
        } else {
            task.successfulResult(state)
        }
        if (undispatched) {
            val dispatched = delegate as DispatchedResumable
            val continuation = dispatched.continuation
            val countOrElement = dispatched.countOrElement
            val context = continuation.context
            val oldValue = updateThreadContext(context, countOrElement)
            if (oldValue !== NO_THREAD_ELEMENTS) {
                checkUndispatched(continuation, context)
            }
            try {
                continuation.resumeWith(result)
            } finally {
                restoreThreadContext(context, oldValue)
            }
            return
        }
        delegate.resume(result)
    }

    /**
     * Resumes a continuation, dispatching when its dispatcher asks for it. A plain ResultSink is
     * resumed directly. For a DispatchedResumable, a failed result is stored as ExceptionalState.
     * When dispatch is needed, the state and resume mode 1 are set before dispatch so the
     * dispatched run finds them.
     */
    @JvmStatic
    fun resumeCancellableWith(continuation: ResultSink, result: Any?) {
        if (continuation is DispatchedResumable) {
            val dispatcher = continuation.dispatcher
            val delegate = continuation.continuation
            val context = delegate.context
            val exception = Result.exceptionOrNull(result)
            val state: Any? = if (exception == null) {
                result
            } else {
                ExceptionalState(exception, false)
            }
            if (dispatcher.isDispatchNeeded()) {
                continuation.state = state
                continuation.resumeMode = 1
                dispatcher.dispatch(context, continuation)
                return
            }
            val loop = LoopHolder.currentLoop()
            // At a use count of 2^32 (4294967296) or more, the continuation is only queued on the
            // loop, with the queue created on first use. Below that, this call raises the count
            // with incrementUseCount(true), resumes in place and then drains the loop with
            // processUnconfinedEvent.
            if (loop.useCount >= 4294967296L) {
                continuation.state = state
                continuation.resumeMode = 1
                var queue = loop.queue
                if (queue == null) {
                    queue = TaskQueue()
                    loop.queue = queue
                }
                queue.addLast(continuation)
            } else {
                loop.incrementUseCount(true)
                try {
                    val job = context.get(ContextKeys.JOB) as JobHandle?
                    if (job != null && !job.isJobActive()) {
                        val cause = job.cancellationException()
                        continuation.cancelCompletedResult(state, cause)
                        continuation.resume(Failure(cause))
                    } else {
                        val countOrElement = continuation.countOrElement
                        val oldValue = updateThreadContext(context, countOrElement)
                        if (oldValue !== NO_THREAD_ELEMENTS) {
                            checkUndispatched(delegate, context)
                        }
                        try {
                            delegate.resumeWith(result)
                        } finally {
                            restoreThreadContext(context, oldValue)
                        }
                    }
                    while (loop.processUnconfinedEvent()) {
                    }
                } catch (e: Throwable) {
                    // decrementUseCount runs exactly once on every path: at the end after a normal
                    // finish or a handled failure, or here before rethrowing when
                    // handleFatalException itself throws.
                    try {
                        continuation.handleFatalException(e, null)
                    } catch (e2: Throwable) {
                        loop.decrementUseCount()
                        throw e2
                    }
                }
                loop.decrementUseCount()
            }
            return
        }
        continuation.resume(result)
    }

    /**
     * Rounds half away from zero. 2.5 becomes 3.0 and converts to 3; -2.5 becomes -3.0 and gives
     * -3; -2.4 becomes -2.9 and truncates to -2.
     */
    @JvmStatic
    fun roundHalfAway(value: Float): Int {
        return (value + (if (value < 0.0f) -0.5f else 0.5f)).toInt()
    }

    /**
     * Accepts only "ready", "permission" and "installing"; anything else throws
     * IllegalArgumentException before the store is touched. Runs under lock and notifies listeners
     * after writing.
     */
    @JvmStatic
    fun setUpdateState(context: Context, state: String) {
        synchronized(lock) {
            if (!setOf("ready", "permission", "installing").contains(state)) {
                throw IllegalArgumentException("Failed requirement.")
            }
            SettingsStore(context).update(UpdateStateChange(state, 1))
            notifyUpdateChanged()
        }
    }

    /**
     * Builds status JSON from the stored "app_update" record and repairs the record along the way.
     * No record gives idle. An unparseable release gives failed with update_failed. A release
     * build of 11 or lower clears the update and gives idle. Otherwise the stored state, version,
     * total_bytes and any stored error are reported. For a download in progress, the
     * DownloadManager row is checked, which may move the record to failed or schedule the verify
     * job.
     */
    @Throws(IOException::class, JSONException::class)
    @JvmStatic
    fun getUpdateStatus(context: Context): JSONObject {
        synchronized(lock) {
            var status: JSONObject
            val update = SettingsStore(context).read().optJSONObject("app_update")
            if (update == null) {
                status = JSONObject().put("state", "idle")
            } else {
                val release = runCatching { ReleaseParser.parseRelease(update.getJSONObject("release")) }.getOrNull()
                if (release == null) {
                    status = JSONObject().put("state", "failed").put("error", "update_failed")
                } else if (release.build <= 11) {
                    clearUpdate(context)
                    status = JSONObject().put("state", "idle")
                } else {
                    status = JSONObject().put("state", update.optString("state", "idle"))
                            .put("version", release.version)
                            .put("total_bytes", release.bytes)
                    if (update.has("error")) {
                        status.put("error", update.getString("error"))
                    }
                    if (update.optString("state") == "downloading") {
                        val elapsed = System.currentTimeMillis() - update.optLong("started_at")
                        // A download older than one hour (3,600,000 ms) fails. So does one whose
                        // started_at lies in the future, because a negative elapsed time falls
                        // outside the range. A null cursor leaves the status as stored.
                        if (elapsed in 0L..3600000L) {
                            val cursor = context.getSystemService(DownloadManager::class.java)!!
                                    .query(DownloadManager.Query().setFilterById(update.getLong("download_id")))
                            cursor?.use {
                                if (it.moveToFirst()) {
                                    val downloadStatus = it.getInt(it.getColumnIndexOrThrow("status"))
                                    val downloaded = it.getLong(it.getColumnIndexOrThrow("bytes_so_far"))
                                    // downloaded_bytes is clamped into 0..total_bytes. A count of
                                    // 12,000 against a 10,000-byte release reports 10,000, and the
                                    // next check marks the update failed.
                                    status.put("downloaded_bytes", downloaded.coerceIn(0L, release.bytes))
                                    if (downloaded <= release.bytes && downloadStatus != DownloadManager.STATUS_FAILED) {
                                        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                            try {
                                                val scheduler = context.getSystemService(JobScheduler::class.java)!!
                                                // The verify job uses a fixed job id and is
                                                // scheduled only when no job with that id is
                                                // pending, so repeated polls do not stack jobs.
                                                // setOverrideDeadline(10000) sets a 10-second latest
                                                // start. Any scheduling error is dropped so the
                                                // status is still returned.
                                                if (scheduler.getPendingJob(62874) == null) {
                                                    scheduler.schedule(JobInfo.Builder(62874,
                                                            ComponentName(context, UpdateVerifyJobService::class.java))
                                                            .setOverrideDeadline(10000L).build())
                                                }
                                            } catch (ignored: Throwable) {
                                            }
                                        }
                                    } else {
                                        failUpdate(context, "update_failed")
                                        status.put("state", "failed").put("error", "update_failed")
                                    }
                                } else {
                                    // An empty result for the stored download id is treated as a
                                    // failure too.
                                    failUpdate(context, "update_failed")
                                    status = status.put("state", "failed").put("error", "update_failed")
                                }
                            }
                        } else {
                            failUpdate(context, "update_failed")
                            status = status.put("state", "failed").put("error", "update_failed")
                        }
                    }
                }
            }
            return status
        }
    }

    /**
     * Adds the values with ordinary Int arithmetic; an empty array gives 0.
     */
    @JvmStatic
    fun sum(values: IntArray): Int {
        var total = 0
        for (value in values) {
            total += value
        }
        return total
    }

    /**
     * Folds the context with FoldOperation.COUNT starting from 0; updateThreadContext compares the
     * result with 0 to decide whether anything needs updating.
     */
    @JvmStatic
    fun countContextElements(context: CoroutineContext): Any {
        return context.fold(0, FoldOperation.COUNT)!!
    }

    /**
     * A DispatchedResumable uses its own toString. Other continuations print as their toString,
     * then "@" and the identity hash in hex, falling back to the class name if toString throws.
     */
    @JvmStatic
    fun toDebugString(continuation: ResultSink): String {
        if (continuation is DispatchedResumable) {
            return continuation.toString()
        }
        return runCatching { "$continuation@" + hexAddress(continuation) }
                .getOrElse { continuation.javaClass.name + '@' + hexAddress(continuation) }
    }

    /**
     * Writes profiles into stream in the body layout for version, and returns false without
     * writing for any other version. V015_S gets a section table followed by separately built
     * sections. V010_P and V009_O_MR1 get a one-byte count, two sizes and a compressed body from
     * createCompressibleBody. V005_O and V001_N are written uncompressed with absolute class
     * indexes.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun writeProfile(stream: ByteArrayOutputStream, version: ByteArray, profiles: Array<ProfileData>): Boolean {
        val versionN = ProfileIo.V001_N
        val versionO = ProfileIo.V005_O
        val versionS = ProfileIo.V015_S
        if (Arrays.equals(version, versionS)) {
            val sections = ArrayList<ProfileSection>(3)
            val sectionBytes = ArrayList<ByteArray>(3)
            // The dex section is a 2-byte count, then for each dex 14 fixed bytes (three 4-byte
            // values and a 2-byte key length) plus the UTF-8 key. The running expectedSize is
            // compared with what was written, so a helper writing a different width fails here
            // with IllegalStateException.
            val dexSection = ByteArrayOutputStream().use { out ->
                ProfileIo.writeUInt16(out, profiles.size)
                var expectedSize = 2
                for (profile in profiles) {
                    ProfileIo.writeUInt(out, profile.dexChecksum, 4)
                    ProfileIo.writeUInt(out, profile.typeIdCount, 4)
                    ProfileIo.writeUInt(out, profile.numMethodIds.toLong(), 4)
                    val key = generateDexKey(profile.apkName, profile.dexName, versionS)
                    expectedSize += 14
                    val length = key.toByteArray(StandardCharsets.UTF_8).size
                    ProfileIo.writeUInt16(out, length)
                    expectedSize += length
                    out.write(key.toByteArray(StandardCharsets.UTF_8))
                }
                val contents = out.toByteArray()
                if (expectedSize != contents.size) {
                    throw IllegalStateException(
                            "Expected size " + expectedSize + ", does not match actual size " + contents.size)
                }
                ProfileSection(1, contents, false)
            }
            sections.add(dexSection)
            // Each class record is a 2-byte dex index, a 2-byte count and 2 bytes per class, so 3
            // classes take 10 bytes. The expected size comes from classSetSize but the loop writes
            // classes, so the check also fails when the two disagree.
            val classSection = ByteArrayOutputStream().use { out ->
                var expectedSize = 0
                for (index in profiles.indices) {
                    val profile = profiles[index]
                    ProfileIo.writeUInt16(out, index)
                    expectedSize += 4
                    ProfileIo.writeUInt16(out, profile.classSetSize)
                    expectedSize += profile.classSetSize * 2
                    // Class indexes are stored as deltas
                    var previous = 0
                    for (classIndex in profile.classes) {
                        ProfileIo.writeUInt16(out, classIndex - previous)
                        previous = classIndex
                    }
                }
                val contents = out.toByteArray()
                if (expectedSize != contents.size) {
                    throw IllegalStateException(
                            "Expected size " + expectedSize + ", does not match actual size " + contents.size)
                }
                ProfileSection(3, contents, true)
            }
            sections.add(classSection)
            val methodSection = ByteArrayOutputStream().use { out ->
                var expectedSize = 0
                for (index in profiles.indices) {
                    val profile = profiles[index]
                    // The 2-byte flags field is the OR of every method's flags in the dex. The
                    // 4-byte size before it counts those 2 bytes plus the bitmap and the
                    // hot-method entries. The dex index and the size field add the 6 fixed bytes.
                    var flags = 0
                    for (methodFlags in profile.methods.values) {
                        flags = flags or methodFlags
                    }
                    val bitmap = ByteArrayOutputStream().use {
                        writeMethodBitmap(it, profile)
                        it.toByteArray()
                    }
                    val hotMethods = ByteArrayOutputStream().use {
                        writeHotMethods(it, profile)
                        it.toByteArray()
                    }
                    ProfileIo.writeUInt16(out, index)
                    val size = bitmap.size + 2 + hotMethods.size
                    expectedSize += 6
                    ProfileIo.writeUInt(out, size.toLong(), 4)
                    ProfileIo.writeUInt16(out, flags)
                    out.write(bitmap)
                    out.write(hotMethods)
                    expectedSize += size
                }
                val contents = out.toByteArray()
                if (expectedSize != contents.size) {
                    throw IllegalStateException(
                            "Expected size " + expectedSize + ", does not match actual size " + contents.size)
                }
                ProfileSection(4, contents, true)
            }
            sections.add(methodSection)
            // The table is a 4-byte count and 16 bytes per section: kind, offset, stored length,
            // and uncompressed length (0 for an uncompressed section). Offsets start at 12 + 16
            // per section, which is 60 for three sections, and advance by each stored length. The
            // section bytes written after the table must therefore keep the order of the entries.
            var offset = 12L + sections.size * 16
            ProfileIo.writeUInt(stream, sections.size.toLong(), 4)
            for (section in sections) {
                val contents = section.contents
                ProfileIo.writeUInt(stream, SectionKinds.toValue(section.type).toLong(), 4)
                ProfileIo.writeUInt(stream, offset, 4)
                val length: Int
                // Only the class and method sections are built with needsCompression set; the dex
                // section is stored as is.
                if (section.needsCompression) {
                    val uncompressedSize = contents.size.toLong()
                    val compressed = ProfileIo.compress(contents)
                    sectionBytes.add(compressed)
                    ProfileIo.writeUInt(stream, compressed.size.toLong(), 4)
                    ProfileIo.writeUInt(stream, uncompressedSize, 4)
                    length = compressed.size
                } else {
                    sectionBytes.add(contents)
                    ProfileIo.writeUInt(stream, contents.size.toLong(), 4)
                    ProfileIo.writeUInt(stream, 0L, 4)
                    length = contents.size
                }
                offset += length.toLong()
            }
            for (bytes in sectionBytes) {
                stream.write(bytes)
            }
        } else {
            val versionP = ProfileIo.V010_P
            if (Arrays.equals(version, versionP)) {
                val body = createCompressibleBody(profiles, versionP)
                ProfileIo.writeUInt(stream, profiles.size.toLong(), 1)
                ProfileIo.writeUInt(stream, body.size.toLong(), 4)
                val compressed = ProfileIo.compress(body)
                ProfileIo.writeUInt(stream, compressed.size.toLong(), 4)
                stream.write(compressed)
                return true
            }
            if (Arrays.equals(version, versionO)) {
                ProfileIo.writeUInt(stream, profiles.size.toLong(), 1)
                for (profile in profiles) {
                    // The O layout writes 4 bytes per method (the index and a 0), so the size
                    // field is the method count times 4. Every method in the map is listed,
                    // whatever its flags.
                    val methodsSize = profile.methods.size * 4
                    val key = generateDexKey(profile.apkName, profile.dexName, versionO)
                    ProfileIo.writeUInt16(stream, key.toByteArray(StandardCharsets.UTF_8).size)
                    ProfileIo.writeUInt16(stream, profile.classes.size)
                    ProfileIo.writeUInt(stream, methodsSize.toLong(), 4)
                    ProfileIo.writeUInt(stream, profile.dexChecksum, 4)
                    stream.write(key.toByteArray(StandardCharsets.UTF_8))
                    for (methodIndex in profile.methods.keys) {
                        ProfileIo.writeUInt16(stream, methodIndex)
                        ProfileIo.writeUInt16(stream, 0)
                    }
                    for (classIndex in profile.classes) {
                        ProfileIo.writeUInt16(stream, classIndex)
                    }
                }
            } else {
                val versionOMr1 = ProfileIo.V009_O_MR1
                if (Arrays.equals(version, versionOMr1)) {
                    val body = createCompressibleBody(profiles, versionOMr1)
                    ProfileIo.writeUInt(stream, profiles.size.toLong(), 1)
                    ProfileIo.writeUInt(stream, body.size.toLong(), 4)
                    val compressed = ProfileIo.compress(body)
                    ProfileIo.writeUInt(stream, compressed.size.toLong(), 4)
                    stream.write(compressed)
                    return true
                }
                if (!Arrays.equals(version, versionN)) {
                    return false
                }
                // The N layout is a 2-byte dex count, then for each dex the key length, method
                // count, class count, checksum, key, 2-byte method indexes and absolute class
                // indexes.
                ProfileIo.writeUInt16(stream, profiles.size)
                for (profile in profiles) {
                    val methods = profile.methods
                    val key = generateDexKey(profile.apkName, profile.dexName, versionN)
                    ProfileIo.writeUInt16(stream, key.toByteArray(StandardCharsets.UTF_8).size)
                    ProfileIo.writeUInt16(stream, methods.size)
                    ProfileIo.writeUInt16(stream, profile.classes.size)
                    ProfileIo.writeUInt(stream, profile.dexChecksum, 4)
                    stream.write(key.toByteArray(StandardCharsets.UTF_8))
                    for (methodIndex in methods.keys) {
                        ProfileIo.writeUInt16(stream, methodIndex)
                    }
                    for (classIndex in profile.classes) {
                        ProfileIo.writeUInt16(stream, classIndex)
                    }
                }
            }
        }
        return true
    }

    /**
     * Prepares the context for a resumed continuation. A null countOrElement is replaced by the
     * element count, and a count of 0 returns NO_THREAD_ELEMENTS. Any other Int folds the context
     * with FoldOperation.UPDATE, starting from a ThreadContextState built from the count and the
     * context. The returned value must be handed back to restoreThreadContext.
     */
    @JvmStatic
    fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
        var value = countOrElement
        if (value == null) {
            value = countContextElements(context)
        }
        if (value === 0) {
            return NO_THREAD_ELEMENTS
        }
        if (value is Int) {
            return context.fold(ThreadContextState(value, context), FoldOperation.UPDATE)
        }
        Errors.fail()
        return null
    }

    @JvmStatic
    fun checkUndispatched(continuation: ContinuationFrame, context: CoroutineContext) {
        var frame: StackFrame? = continuation
        if (context.get(UndispatchedMarker.KEY) != null) {
            while (frame != null) {
                frame = frame.callerFrame()
            }
        }
    }

    /**
     * Fails through Errors.requireFailed unless account.access.allowed is true and expires_at is
     * absent, JSON null or later than now; an expiry equal to now already fails. The outbound is
     * then checked by building a tunnel config with descriptor 0 and discarding the result, so the
     * buildXrayConfig rules apply. Missing keys throw JSONException, and a malformed instant
     * throws from Instant.parse.
     */
    @JvmStatic
    fun validateConfig(config: JSONObject, now: Long) {
        val access = config.getJSONObject("account").getJSONObject("access")
        if (access.getBoolean("allowed")) {
            if (!access.isNull("expires_at")
                    && Instant.parse(access.getString("expires_at")).toEpochMilli() <= now) {
                Errors.requireFailed("Failed requirement.")
                return
            }
            val outbound = config.getJSONObject("outbound")
            buildXrayConfig(outbound, 0)
            return
        }
        Errors.requireFailed("Failed requirement.")
    }

    /**
     * Accepts the downloaded APK only when it matches both the release record and the installed
     * app. Its version code must equal release.build, which must be above 11. The package name
     * must be the fixed one in the check, and the version name must equal release.version. The
     * measured size and hash must equal release.bytes and release.sha256. Both the installed app
     * and the archive must have exactly one signer, with equal certificate bytes. Each failure
     * goes through Errors.requireFailed.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    @JvmStatic
    fun verifyApk(context: Context, file: File, release: UpdateRelease, size: Long, sha256: String) {
        val sdk = Build.VERSION.SDK_INT
        // API 28 and later read signing certificates and the long version code; older releases use
        // the signatures array and the int versionCode.
        val flags = if (sdk >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
        val installed = context.packageManager.getPackageInfo(context.packageName, flags)
        val archive = context.packageManager.getPackageArchiveInfo(file.absolutePath, flags)
                ?: throw IllegalArgumentException()
        val versionCode = if (sdk >= 28) archive.longVersionCode else archive.versionCode.toLong()
        val packageName = archive.packageName
        val versionName = archive.versionName
        val installedSigners = getSignatures(installed)
        val archiveSigners = getSignatures(archive)
        val expectedCode = release.build
        if (expectedCode <= 11 || versionCode != expectedCode.toLong()) {
            Errors.requireFailed("Failed requirement.")
            return
        }
        if (packageName != "com.renrazo.android" || versionName != release.version) {
            Errors.requireFailed("Failed requirement.")
            return
        }
        if (size != release.bytes || sha256 != release.sha256) {
            Errors.requireFailed("Failed requirement.")
            return
        }
        if (installedSigners.size != 1 || archiveSigners.size != 1) {
            Errors.requireFailed("Failed requirement.")
            return
        }
        // MessageDigest.isEqual compares the certificate bytes in time that does not depend on
        // where they first differ.
        if (!MessageDigest.isEqual(installedSigners.single(), archiveSigners.single())) {
            Errors.requireFailed("Failed requirement.")
        }
    }

    /**
     * Turns a completed download into a staged update, under lock. It acts only on a record in the
     * "downloading" state whose DownloadManager row has status 8 (STATUS_SUCCESSFUL) and the
     * expected update URI; anything else returns getUpdateStatus. The file is copied into a
     * temporary candidate while being hashed, verified with verifyApk, renamed to
     * release.filename, and the record is set to ready. Any failure other than cancellation marks
     * the update failed with update_integrity.
     */
    @Throws(PackageManager.NameNotFoundException::class, IOException::class, NoSuchAlgorithmException::class,
            JSONException::class)
    @JvmStatic
    fun verifyDownload(context: Context, token: TaskContext): JSONObject {
        synchronized(lock) {
            val store = SettingsStore(context)
            val update = store.read().optJSONObject("app_update")
            if (update == null) {
                return JSONObject().put("state", "idle")
            }
            if (update.optString("state") != "downloading") {
                return getUpdateStatus(context)
            }
            val release = ReleaseParser.parseRelease(update.getJSONObject("release"))
            val downloads = context.getSystemService(DownloadManager::class.java)!!
            val downloadId = update.getLong("download_id")
            val cursor = downloads.query(DownloadManager.Query().setFilterById(downloadId))
                    ?: return getUpdateStatus(context)
            val completed = cursor.use {
                it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow("status")) == 8
                        && it.getString(it.getColumnIndexOrThrow("uri")) == ApiClient.baseUrl + "/mobile/v1/update/apk/"
            }
            if (!completed) {
                return getUpdateStatus(context)
            }
            // The candidate is created in the updates directory next to its target, because
            // renameTo can fail across file systems. The outer finally deletes the candidate on
            // every path; after a successful rename nothing remains at the old path.
            val candidate = File.createTempFile(".candidate-", ".apk", getUpdatesDir(context))
            try {
                return try {
                    val uri = downloads.getUriForDownloadedFile(downloadId) ?: throw IllegalStateException()
                    val digest = MessageDigest.getInstance("SHA-256")
                    val input: InputStream = context.contentResolver.openInputStream(uri)!!
                    var copied = 0L
                    input.use { source ->
                        FileOutputStream(candidate).use { out ->
                            val buffer = ByteArray(65536)
                            copied = 0L
                            while (true) {
                                // checkActive runs before each 64 KiB read so a cancelled verify
                                // stops early. The copy fails once the running total passes
                                // release.bytes, so an oversized file is not read to the end.
                                token.checkActive()
                                val read = source.read(buffer)
                                if (read < 0) {
                                    break
                                }
                                copied += read.toLong()
                                if (copied > release.bytes) {
                                    throw IllegalArgumentException("Failed requirement.")
                                }
                                out.write(buffer, 0, read)
                                digest.update(buffer, 0, read)
                            }
                        }
                    }
                    // Each digest byte becomes two lowercase hex digits (a byte of -1 prints as
                    // ff), giving the 64-character form compared with release.sha256.
                    val hash = digest.digest().joinToString(separator = "", prefix = "", postfix = "") {
                        String.format("%02x", it)
                    }
                    verifyApk(context, candidate, release, copied, hash)
                    token.checkActive()
                    val target = File(getUpdatesDir(context), release.filename)
                    // An existing file with the release name is replaced. If it cannot be deleted,
                    // or the rename fails, IllegalStateException sends the flow to the
                    // update_integrity branch.
                    if (target.exists() && !target.delete()) {
                        throw IllegalStateException("Check failed.")
                    }
                    if (!candidate.renameTo(target)) {
                        throw IllegalStateException("Check failed.")
                    }
                    // Only the owner may read or write the staged apk
                    target.setReadable(false, false)
                    target.setReadable(true, true)
                    target.setWritable(false, false)
                    target.setWritable(true, true)
                    // After the record is marked ready, the DownloadManager entry is removed, the
                    // scheduler runs again and listeners are notified.
                    update.put("state", "ready").remove("error")
                    store.update(SetUpdateObject(0, update))
                    downloads.remove(downloadId)
                    UpdateScheduler.schedule(context, true)
                    notifyUpdateChanged()
                    getUpdateStatus(context)
                } catch (e: Exception) {
                    // A CancellationException is rethrown without marking the update failed, so
                    // the record stays in the downloading state for a later run.
                    if (e is CancellationException) {
                        throw e
                    }
                    failUpdate(context, "update_integrity")
                    getUpdateStatus(context)
                }
            } finally {
                candidate.delete()
            }
        }
    }

    /**
     * Converts a value into something JSONObject and JSONArray accept. null becomes
     * JSONObject.NULL, and JSON values pass through. Collections and arrays become JSONArrays, and
     * maps become JSONObjects, by recursion. Boxed primitives and strings pass through, and other
     * types from java.* packages become their toString. Anything else gives null, as does any
     * exception on the way, such as a map key failing the String cast.
     */
    @JvmStatic
    fun wrap(value: Any?): Any? {
        if (value == null) {
            return JSONObject.NULL
        }
        if (value is JSONArray) {
            return value
        }
        if (value is JSONObject) {
            return value
        }
        if (value == JSONObject.NULL) {
            return value
        }
        try {
            if (value is Collection<*>) {
                val array = JSONArray()
                for (item in value) {
                    array.put(wrap(item))
                }
                return array
            }
            // Arrays are read through java.lang.reflect.Array, so an IntArray is handled the same
            // way as an Array<Any>.
            if (value.javaClass.isArray) {
                val array = JSONArray()
                val length = ReflectArray.getLength(value)
                for (index in 0 until length) {
                    array.put(wrap(ReflectArray.get(value, index)))
                }
                return array
            }
            if (value is Map<*, *>) {
                val jsonObject = JSONObject()
                for ((key, item) in value) {
                    jsonObject.put(key as String, wrap(item))
                }
                return jsonObject
            }
            if (value is Boolean || value is Byte || value is Char || value is Double
                    || value is Float || value is Int || value is Long || value is Short) {
                return value
            }
            if (value is String) {
                return value
            }
            if (value.javaClass.getPackage().name.startsWith("java.")) {
                return value.toString()
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    /**
     * Writes a dex header: 16 fixed bytes (2-byte key length, 2-byte class count and three 4-byte
     * fields: hot region size, checksum, method id count), then the key. readProfileBody reads the
     * fields back in the same order.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun writeDexHeader(stream: ByteArrayOutputStream, profile: ProfileData, key: String) {
        ProfileIo.writeUInt16(stream, key.toByteArray(StandardCharsets.UTF_8).size)
        ProfileIo.writeUInt16(stream, profile.classSetSize)
        ProfileIo.writeUInt(stream, profile.hotMethodRegionSize.toLong(), 4)
        ProfileIo.writeUInt(stream, profile.dexChecksum, 4)
        ProfileIo.writeUInt(stream, profile.numMethodIds.toLong(), 4)
        stream.write(key.toByteArray(StandardCharsets.UTF_8))
    }

    /**
     * Sets bit i for a method with flag 2, and bit i + numMethodIds for flag 4, least significant
     * bit first within each byte. With 5 method ids, method 3 flagged 6 sets bit 3 of byte 0 and
     * bit 8, which is bit 0 of byte 1.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun writeMethodBitmap(stream: ByteArrayOutputStream, profile: ProfileData) {
        val bitmap = ByteArray(((profile.numMethodIds * 2 + 7) and 7.inv()) / 8)
        for ((methodIndex, flags) in profile.methods) {
            if ((flags and 2) != 0) {
                val byteIndex = methodIndex / 8
                bitmap[byteIndex] = (bitmap[byteIndex].toInt() or (1 shl (methodIndex % 8))).toByte()
            }
            if ((flags and 4) != 0) {
                val bit = methodIndex + profile.numMethodIds
                val byteIndex = bit / 8
                bitmap[byteIndex] = ((1 shl (bit % 8)) or bitmap[byteIndex].toInt()).toByte()
            }
        }
        stream.write(bitmap)
    }

    /**
     * Writes one 4-byte entry per method flagged 1: the delta from the previous such method, then
     * a 0. Methods 3 and 5 give 3, 0, 2, 0. Deltas stay non-negative only when the map iterates
     * keys in ascending order, as the TreeMap from readProfileBody does. hotMethodRegionSize must
     * equal 4 times the entry count for createCompressibleBody's size check to pass.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun writeHotMethods(stream: ByteArrayOutputStream, profile: ProfileData) {
        var previous = 0
        for ((methodIndex, flags) in profile.methods) {
            if ((flags and 1) == 0) {
                continue
            }
            ProfileIo.writeUInt16(stream, methodIndex - previous)
            ProfileIo.writeUInt16(stream, 0)
            previous = methodIndex
        }
    }

    /**
     * Abandons the session only when it is among this app's own sessions for this package,
     * ignoring any installer error; a negative id skips the installer. pendingInstall is cleared
     * when it refers to the same session.
     */
    @JvmStatic
    fun abandonInstallerSession(context: Context, sessionId: Int) {
        if (sessionId >= 0) {
            try {
                val installer = context.packageManager.packageInstaller
                val sessions = installer.mySessions
                if (sessions.any { it.sessionId == sessionId && it.appPackageName == context.packageName }) {
                    installer.abandonSession(sessionId)
                }
            } catch (ignored: Throwable) {
            }
        }
        val pending = pendingInstall
        if (pending != null && pending.sessionId == sessionId) {
            pendingInstall = null
        }
    }

    /**
     * Applies only the mirroring part of an EXIF orientation; the four pure rotations return the
     * bitmap unchanged. Horizontal flip and transverse mirror across the vertical centre line;
     * vertical flip and transpose mirror across the horizontal one. When createBitmap returns a
     * new bitmap, the input is recycled, so callers must use only the result. Unknown values are
     * logged and the input is returned; null stays null.
     */
    @JvmStatic
    fun flipByExifOrientation(bitmap: Bitmap?, orientation: Int): Bitmap? {
        if (bitmap != null) {
            when (orientation) {
                ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_90,
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                }
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL, ExifInterface.ORIENTATION_FLIP_VERTICAL,
                ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_TRANSVERSE -> {
                    val width = bitmap.width
                    val height = bitmap.height
                    val matrix = Matrix()
                    when (orientation) {
                        ExifInterface.ORIENTATION_FLIP_HORIZONTAL, ExifInterface.ORIENTATION_TRANSVERSE -> matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f)
                        ExifInterface.ORIENTATION_FLIP_VERTICAL, ExifInterface.ORIENTATION_TRANSPOSE -> matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f)
                        else -> return bitmap
                    }
                    val flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                    if (flipped != bitmap) {
                        bitmap.recycle()
                    }
                    return flipped
                }
                else -> {
                    Log.e("ImageUtils", "Unknown EXIF orientation: " + orientation)
                    return bitmap
                }
            }
        }
        return bitmap
    }

    /**
     * Removes every trace of an update, under lock. It abandons the recorded installer session,
     * removes the DownloadManager entry, deletes plain files in the updates directory
     * (subdirectories stay), clears the stored record, cancels the notification with the fixed id
     * and notifies listeners. Installer, download and notification errors are ignored, so the
     * record is still cleared.
     */
    @JvmStatic
    fun clearUpdate(context: Context) {
        synchronized(lock) {
            val store = SettingsStore(context)
            val update = store.read().optJSONObject("app_update")
            if (update != null) {
                abandonInstallerSession(context, update.optInt("installer_session", -1))
            }
            if (update != null) {
                val downloadId = update.optLong("download_id", -1L)
                if (downloadId >= 0L) {
                    try {
                        context.getSystemService(DownloadManager::class.java)!!.remove(downloadId)
                    } catch (ignored: Throwable) {
                    }
                }
            }
            val files = getUpdatesDir(context).listFiles()
            if (files != null) {
                files.filter { it.isFile }.forEach { it.delete() }
            }
            store.update(ClearUpdate(0))
            try {
                context.getSystemService(NotificationManager::class.java)!!.cancel(62873)
            } catch (ignored: Throwable) {
            }
            notifyUpdateChanged()
        }
    }

    /**
     * Returns each signer's encoded bytes, from apkContentsSigners on API 28 and later or from the
     * signatures array before that. Missing data gives an empty list, which fails verifyApk's
     * single-signer rule.
     */
    @JvmStatic
    fun getSignatures(info: PackageInfo): List<ByteArray> {
        if (Build.VERSION.SDK_INT >= 28) {
            val signers = info.signingInfo?.apkContentsSigners
            if (signers != null) {
                return signers.map { it.toByteArray() }
            }
        } else {
            val signatures = info.signatures
            if (signatures != null) {
                return signatures.map { it.toByteArray() }
            }
        }
        return emptyList()
    }

    @JvmStatic
    fun notifyUpdateChanged() {
        VpnState.notifyListeners(mapOf("type" to "updateChanged"))
    }

    /**
     * Computes n choose r. The larger of r and n - r bounds the product, so only the factors above
     * it are multiplied. After each multiplication a division is taken while divisors remain; this
     * stays exact because a product of k consecutive integers is divisible by k!. Example with n =
     * 5, r = 2: 5 / 1 = 5, then 20 / 2 = 10, and the loop stops at 3, giving 10.
     */
    @JvmStatic
    fun combinations(n: Int, r: Int): Int {
        var count = n
        var larger = r
        var smaller = n - r
        if (smaller > larger) {
            val swap = smaller
            smaller = larger
            larger = swap
        }
        var result = 1
        var divisor = 1
        while (count > larger) {
            result *= count
            if (divisor <= smaller) {
                result /= divisor
                divisor++
            }
            count--
        }
        while (divisor <= smaller) {
            result /= divisor
            divisor++
        }
        return result
    }

    /**
     * Commits a prepared install session once its stored proof checks out. The result broadcast
     * goes to UpdateInstallReceiver with the session id and proof in its data URI, and
     * onInstallResult checks them again. The session id also serves as the request code.
     * FLAG_MUTABLE is needed on Android 12 and later so the installer can add its status extras. A
     * missing proof throws JSONException, and a failed check goes through Errors.checkFailed.
     */
    @Throws(IOException::class, JSONException::class)
    @JvmStatic
    fun commitInstallSession(context: Context, sessionId: Int) {
        val proof = SettingsStore(context).read().getJSONObject("app_update").getString("installer_proof")
        if (verifyInstallerProof(context, sessionId, proof)) {
            val intent = Intent(context, UpdateInstallReceiver::class.java)
                    .setAction("com.exampleapp.android.UPDATE_INSTALL_RESULT")
                    .setData(Uri.Builder().scheme("exampleapp-update").authority("install")
                            .appendPath(sessionId.toString()).appendPath(proof).build())
            val broadcast = PendingIntent.getBroadcast(context, sessionId, intent,
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
                            or PendingIntent.FLAG_UPDATE_CURRENT)
            context.packageManager.packageInstaller.openSession(sessionId).use {
                it.commit(broadcast.intentSender)
            }
            // The state moves to installing only after commit returns; an exception from
            // openSession or commit leaves it unchanged.
            setUpdateState(context, "installing")
            return
        }
        Errors.checkFailed("Check failed.")
    }

    /**
     * Validates a single proxy outbound and wraps it in a full config for the tunnel descriptor
     * tunFd. The outbound must use vless over tls with allowInsecure off and a network of "" or
     * "tcp". It needs exactly one vnext server with a non-blank address and a port in 1..65535,
     * and tunFd must not be negative; each failure goes through Errors.requireFailed. The result
     * passes the descriptor as an env value, turns logging off, sets a DNS-over-HTTPS server, adds
     * a tun inbound with MTU 1400 and a dns outbound, and routes port 53 from the tun inbound to
     * it.
     */
    @Throws(JSONException::class)
    @JvmStatic
    fun buildXrayConfig(outbound: JSONObject, tunFd: Int): JSONObject? {
        if (tunFd < 0) {
            Errors.requireFailed("Failed requirement.")
            return null
        }
        if (outbound.getString("protocol") != "vless") {
            Errors.requireFailed("Failed requirement.")
            return null
        }
        val streamSettings = outbound.getJSONObject("streamSettings")
        if (streamSettings.getString("security") != "tls") {
            Errors.requireFailed("Failed requirement.")
            return null
        }
        if (streamSettings.getJSONObject("tlsSettings").optBoolean("allowInsecure", false)) {
            Errors.requireFailed("Failed requirement.")
            return null
        }
        if (!setOf("", "tcp").contains(streamSettings.getString("network"))) {
            Errors.requireFailed("Failed requirement.")
            return null
        }
        val servers = outbound.getJSONObject("settings").getJSONArray("vnext")
        if (servers.length() != 1) {
            Errors.requireFailed("Failed requirement.")
            return null
        }
        val server = servers.getJSONObject(0)
        val address = server.getString("address")
        if (address.isBlank()) {
            Errors.requireFailed("Failed requirement.")
            return null
        }
        val port = server.getInt("port")
        if (port !in 1..65535) {
            Errors.requireFailed("Failed requirement.")
            return null
        }
        // The outbound is copied through its JSON text before the tag is added, so the caller's
        // object is not changed.
        val taggedOutbound = JSONObject(outbound.toString()).put("tag", "exampleapp")
        return JSONObject()
                .put("env", JSONObject().put("xray.tun.fd", tunFd.toString()))
                .put("log", JSONObject().put("loglevel", "none"))
                .put("dns",
                        JSONObject()
                                .put("servers", JSONArray().put("https://1.1.1.1/dns-query")))
                .put("inbounds",
                        JSONArray()
                                .put(JSONObject().put("tag", "tun").put("protocol", "tun")
                                        .put("settings",
                                                JSONObject().put("name", "exampleapp").put("MTU", 1400))))
                .put("outbounds",
                        JSONArray().put(taggedOutbound)
                                .put(JSONObject().put("tag", "dns").put("protocol", "dns")))
                .put("routing",
                        JSONObject().put("domainStrategy", "")
                                .put("rules",
                                        JSONArray()
                                                .put(JSONObject().put("type", "field")
                                                        .put("inboundTag", JSONArray().put("tun")).put("port", "53")
                                                        .put("outboundTag", "dns"))))
    }

    /**
     * Builds the uncompressed profile body that writeProfile compresses for V010_P and V009_O_MR1.
     * The size is computed first; the buffer gets that capacity, and the final size must match it
     * exactly or IllegalStateException is thrown. O_MR1 writes each dex's header next to its data.
     * Other versions write all headers first, the layout readProfileBody expects.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun createCompressibleBody(profiles: Array<ProfileData>, version: ByteArray): ByteArray {
        var requiredCapacity = 0
        for (profile in profiles) {
            val headerSize = generateDexKey(profile.apkName, profile.dexName, version)
                    .toByteArray(StandardCharsets.UTF_8).size + 16
            val withClasses = profile.classSetSize * 2 + headerSize + profile.hotMethodRegionSize
            // Example: a 20-byte key, 3 classes, an 8-byte hot region and 10 method ids give 36 +
            // 6 + 8 + 3 = 53 bytes.
            requiredCapacity += ((profile.numMethodIds * 2 + 7) and 7.inv()) / 8 + withClasses
        }
        val stream = ByteArrayOutputStream(requiredCapacity)
        if (Arrays.equals(version, ProfileIo.V009_O_MR1)) {
            for (profile in profiles) {
                writeDexHeader(stream, profile, generateDexKey(profile.apkName, profile.dexName, version))
                writeHotMethods(stream, profile)
                var previous = 0
                for (classIndex in profile.classes) {
                    ProfileIo.writeUInt16(stream, classIndex - previous)
                    previous = classIndex
                }
                writeMethodBitmap(stream, profile)
            }
        } else {
            for (profile in profiles) {
                writeDexHeader(stream, profile, generateDexKey(profile.apkName, profile.dexName, version))
            }
            for (profile in profiles) {
                writeHotMethods(stream, profile)
                var previous = 0
                for (classIndex in profile.classes) {
                    ProfileIo.writeUInt16(stream, classIndex - previous)
                    previous = classIndex
                }
                writeMethodBitmap(stream, profile)
            }
        }
        if (stream.size() != requiredCapacity) {
            throw IllegalStateException("The bytes saved do not match expectation. actual=" + stream.size()
                    + " expected=" + requiredCapacity)
        }
        return stream.toByteArray()
    }

    /**
     * Returns true only when a stored record exists, its installer_session is non-negative and
     * equals sessionId, and the stored and given proofs are both exactly 32 lowercase hex
     * characters and equal. The final comparison uses MessageDigest.isEqual, so its time does not
     * depend on where the proofs differ.
     */
    @JvmStatic
    fun verifyInstallerProof(context: Context, sessionId: Int, proof: String): Boolean {
        val update = SettingsStore(context).read().optJSONObject("app_update")
        if (update != null) {
            val storedSession = update.optInt("installer_session", -1)
            val storedProof = update.optString("installer_proof")
            if (storedSession >= 0 && storedSession == sessionId) {
                if (Pattern.compile("[0-9a-f]{32}").matcher(storedProof).matches()) {
                    if (Pattern.compile("[0-9a-f]{32}").matcher(proof).matches()) {
                        val charset = Charsets.UTF_8
                        if (MessageDigest.isEqual(storedProof.toByteArray(charset), proof.toByteArray(charset))) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Euclidean distance: the differences are squared and summed in double, and only the square
     * root is narrowed to Float.
     */
    @JvmStatic
    fun distance(aX: Float, aY: Float, bX: Float, bY: Float): Float {
        val dx = (aX - bX).toDouble()
        val dy = (aY - bY).toDouble()
        return sqrt(dy * dy + dx * dx).toFloat()
    }

    @JvmStatic
    fun distance(aX: Int, aY: Int, bX: Int, bY: Int): Float {
        val dx = (aX - bX).toDouble()
        val dy = (aY - bY).toDouble()
        return sqrt(dy * dy + dx * dx).toFloat()
    }

    /**
     * Forwards every received element to collector until receive reports false. After each true,
     * the iterator's state holds the element. It is reset to EMPTY, so reading it twice without a
     * new receive throws. A CLOSED state throws the channel's close cause or a
     * ChannelClosedException. With consume set, the source is cancelled: with null after a normal
     * end, or before rethrowing a failure, wrapped in a CancellationException when it is not one.
     */
    @JvmStatic
    suspend fun emitAllFromChannel(collector: ValueCollector, source: ChannelSource, consume: Boolean) {
        try {
            val iterator = ChannelReceiver(source.channel)
            // receive is the suspending hasNext; the ResultSink hands its result to this coroutine.
            while (suspendCoroutineUninterceptedOrReturn<Boolean> { c -> iterator.receive(object : ResultSink {
                        override fun getContext() = c.context
                        override fun resume(value: Any?) = c.resumeWith(
                                if (value is Failure) kotlin.Result.failure(value.exception) else kotlin.Result.success(value as Boolean))
                    }) }) {
                val current = iterator.state
                val noResult = ChannelSymbols.EMPTY
                if (current === noResult) {
                    throw IllegalStateException("`hasNext()` has not been invoked")
                }
                iterator.state = noResult
                if (current === ChannelSymbols.CLOSED) {
                    throw iterator.channel.closeCause ?: ChannelClosedException("Channel was closed")
                }
                collector.emit(current)
            }
        } catch (e: Throwable) {
            if (consume) {
                val cancellation = e as? CancellationException
                        ?: CancellationException("Channel was consumed, consumer had failed").also { it.initCause(e) }
                source.cancel(cancellation)
            }
            throw e
        }
        if (consume) {
            source.cancel(null)
        }
    }

    /**
     * Stores error through UpdateStateChange(error, 2) and notifies listeners, after removing the
     * DownloadManager entry and ignoring any error from that removal. It does not take lock
     * itself; getUpdateStatus and verifyDownload call it while holding it.
     */
    @JvmStatic
    fun failUpdate(context: Context, error: String) {
        val update = SettingsStore(context).read().optJSONObject("app_update")
        if (update != null) {
            val downloadId = update.optLong("download_id", -1L)
            if (downloadId >= 0L) {
                try {
                    context.getSystemService(DownloadManager::class.java)!!.remove(downloadId)
                } catch (ignored: Throwable) {
                }
            }
        }
        SettingsStore(context).update(UpdateStateChange(error, 2))
        notifyUpdateChanged()
    }

    /**
     * Ensures filesDir/updates exists on each call; the mkdirs result is not checked.
     */
    @JvmStatic
    fun getUpdatesDir(context: Context): File {
        val file = File(context.filesDir, "updates")
        file.mkdirs()
        return file
    }

    /**
     * Builds the dex key used in profile headers. N and O use ":" as the separator, later versions
     * "!". With an empty apkName, the dex name is returned with its separators normalised.
     * Otherwise "classes.dex" becomes the apk name alone. A plain name not ending in .apk is
     * joined: "base.apk" and "classes2.dex" give "base.apk!classes2.dex" for V015_S. A name
     * already containing a separator has it normalised, and a plain name ending in .apk comes back
     * unchanged.
     */
    @JvmStatic
    fun generateDexKey(apkName: String, dexName: String, version: ByteArray): String {
        val separator = if (Arrays.equals(version, ProfileIo.V001_N) || Arrays.equals(version, ProfileIo.V005_O)) ":" else "!"
        if (apkName.length <= 0) {
            if ("!" == separator) {
                return dexName.replace(":", "!")
            }
            if (":" == separator) {
                return dexName.replace("!", ":")
            }
        } else {
            if (dexName == "classes.dex") {
                return apkName
            }
            if (!dexName.contains("!") && !dexName.contains(":")) {
                if (!dexName.endsWith(".apk")) {
                    return apkName + separator + dexName
                }
            } else {
                if ("!" == separator) {
                    return dexName.replace(":", "!")
                }
                if (":" == separator) {
                    return dexName.replace("!", ":")
                }
            }
        }
        return dexName
    }

    @JvmStatic
    fun hexAddress(value: Any): String {
        return Integer.toHexString(System.identityHashCode(value))
    }

    /**
     * The first position becomes the most significant bit of the result. Position 7 is bit 6,
     * which is the top bit (mask 0x20) of bytes[1]. With positions [1, 2] and bytes[0] = 0x30,
     * both bits are set and the value is 3.
     */
    @JvmStatic
    fun readBits(bytes: ByteArray, positions: ByteArray): Int {
        var value = 0
        for (index in positions.indices) {
            // Positions are 1-based and count six bits per byte
            val bit = positions[index] - 1
            val current = bytes[bit / 6]
            value += (if (((1 shl (5 - bit % 6)) and current.toInt()) == 0) 0 else 1) shl (positions.size - index - 1)
        }
        return value
    }

    /**
     * Decodes length bytes from start through CODE_TABLES, starting in table 0. U+FFF0..U+FFF4
     * switch to that table for one character, and U+FFF5 and U+FFF6 switch to table 0 for two and
     * three characters. U+FFF7 and U+FFF8 latch table 0 or 1, and U+FFF9 cancels a pending shift
     * so the current table stays. U+FFFB reads the next five bytes as six-bit digits and appends
     * the number padded to nine digits. Every other character is appended, and trailing U+FFFC
     * characters are removed.
     */
    @JvmStatic
    fun decodeMessage(bytes: ByteArray, start: Int, length: Int): String {
        val result = StringBuilder()
        var index = start
        var shiftCount = -1
        var table = 0
        var savedTable = 0
        while (index < start + length) {
            val c = CODE_TABLES[table][bytes[index].toInt()]
            when (c) {
                '\ufff0', '\ufff1', '\ufff2', '\ufff3', '\ufff4' -> {
                    // For a one-character shift, shiftCount becomes 1 and drops to 0 after this
                    // step. The next character is looked up in the shifted table, and on that step
                    // shiftCount == 0 restores savedTable.
                    savedTable = table
                    table = c - '\ufff0'
                    shiftCount = 1
                }
                '\ufff5' -> {
                    shiftCount = 2
                    savedTable = table
                    table = 0
                }
                '\ufff6' -> {
                    shiftCount = 3
                    savedTable = table
                    table = 0
                }
                '\ufff7' -> {
                    shiftCount = -1
                    table = 0
                }
                '\ufff8' -> {
                    shiftCount = -1
                    table = 1
                }
                '\ufff9' -> {
                    shiftCount = -1
                }
                '\ufffb' -> {
                    // Example: the five bytes 0, 0, 0, 1, 2 give 1 × 64 + 2 = 66, appended as
                    // "000000066". index is left on the last byte so the index++ below moves past
                    // the whole group.
                    val high = (bytes[index + 1].toInt() shl 24) + (bytes[index + 2].toInt() shl 18) +
                            (bytes[index + 3].toInt() shl 12) + (bytes[index + 4].toInt() shl 6)
                    index += 5
                    val number = high + bytes[index]
                    result.append(DecimalFormat("000000000").format(number.toLong()))
                }
                else -> {
                    result.append(c)
                }
            }
            // A shift applies to a limited number of characters, then the saved table returns
            val nextShiftCount = shiftCount - 1
            if (shiftCount == 0) {
                table = savedTable
            }
            index++
            shiftCount = nextShiftCount
        }
        while (result.length > 0 && result[result.length - 1] == '\ufffc') {
            result.setLength(result.length - 1)
        }
        return result.toString()
    }

    /**
     * Returns a CancellableTask for continuation, reusing the task parked in a
     * DispatchedResumable's reusable slot when it can. Other continuations get a new task with
     * mode 1. For a DispatchedResumable the slot is read in a loop. An empty slot is set to
     * REUSABLE_CLAIMED and a new task with mode 2 follows. A parked task is taken by
     * compare-and-swap, retried while the slot still holds it and re-read otherwise.
     * REUSABLE_CLAIMED or a Throwable makes the loop read again, and anything else is reported as
     * an inconsistent state.
     */
    @JvmStatic
    fun claimReusableTask(continuation: ResultSink): CancellableTask? {
        if (continuation !is DispatchedResumable) {
            return CancellableTask(continuation, 1)
        }
        val offset = DispatchedResumable.REUSABLE_OFFSET
        val unsafe: Unsafe = UnsafeAccess.UNSAFE
        var claimed: CancellableTask? = null
        outer@ while (true) {
            val state = unsafe.getObjectVolatile(continuation, offset)
            val claimedMarker = REUSABLE_CLAIMED
            if (state == null) {
                unsafe.putObjectVolatile(continuation, offset, claimedMarker)
                claimed = null
                break
            }
            if (state is CancellableTask) {
                do {
                    if (unsafe.compareAndSwapObject(continuation, offset, state,
                                    claimedMarker)) {
                        claimed = state
                        break@outer
                    }
                } while (unsafe.getObjectVolatile(continuation, offset) === state)
                continue
            }
            if (state !== claimedMarker && state !is Throwable) {
                Errors.stateFailed(state, "Inconsistent state ")
                return null
            }
        }
        var reused: CancellableTask? = null
        if (claimed != null) {
            val stateOffset = CancellableTask.STATE_OFFSET
            val taskState = unsafe.getObjectVolatile(claimed, stateOffset)
            // A taken task whose state is a CompletedEntry with a handler is detached and not
            // reused. Otherwise its decision is reset to NO_INDEX and its state to
            // ActiveMarker.INSTANCE, so it starts over as an active task.
            if (taskState is CompletedEntry && taskState.handler != null) {
                claimed.detachChild()
            } else {
                unsafe.putIntVolatile(claimed, CancellableTask.DECISION_OFFSET, CancellableTask.NO_INDEX)
                unsafe.putObjectVolatile(claimed, stateOffset, ActiveMarker.INSTANCE)
                reused = claimed
            }
            if (reused != null) {
                return reused
            }
        }
        return CancellableTask(continuation, 2)
    }

    /**
     * Ranks a list of element widths among lists with the same element count and total width. For
     * each element it adds the lists that agree on the earlier elements and have a smaller width
     * at this one. Lists with an element wider than maxWidth are taken out of each count, and
     * noNarrow adds a further reduction. Example with maxWidth 8: [1, 2] ranks 0, and [2, 1] ranks
     * 1 from a single combinations(1, 0) term.
     */
    @JvmStatic
    fun combinationValue(widths: IntArray, maxWidth: Int, noNarrow: Boolean): Int {
        var remainingWidth = 0
        for (width in widths) {
            remainingWidth += width
        }
        val elements = widths.size
        var bar = 0
        var value = 0
        var narrowMask = 0
        while (true) {
            val lastBar = elements - 1
            if (bar >= lastBar) {
                return value
            }
            val barMask = 1 shl bar
            narrowMask = narrowMask or barMask
            var elementWidth = 1
            while (elementWidth < widths[bar]) {
                // available is the width left for the later elements once this one takes
                // elementWidth. combinations(available - 1, barsLeft - 2) counts the ways to split
                // it among the barsLeft - 1 later elements, each at least 1 wide. With noNarrow
                // set and no width-1 element so far, combinations(available - barsLeft, barsLeft -
                // 2) is subtracted.
                val available = remainingWidth - elementWidth
                val barsLeft = elements - bar
                val barsLeftMinusTwo = barsLeft - 2
                var subValue = combinations(available - 1, barsLeftMinusTwo)
                if (noNarrow && narrowMask == 0) {
                    val barsLeftMinusOne = barsLeft - 1
                    if (available - barsLeftMinusOne >= barsLeftMinusOne) {
                        subValue -= combinations(available - barsLeft, barsLeftMinusTwo)
                    }
                }
                // With more than one later element, lists in which some later element would be
                // wider than maxWidth are counted and subtracted, weighted by lastBar - bar. With
                // exactly one later element, its width is available itself, so one list is dropped
                // when that exceeds maxWidth.
                if (barsLeft - 1 > 1) {
                    var lessValue = 0
                    var widestElement = available - barsLeftMinusTwo
                    while (widestElement > maxWidth) {
                        lessValue += combinations(available - widestElement - 1, barsLeft - 3)
                        widestElement--
                    }
                    subValue -= (lastBar - bar) * lessValue
                } else if (available > maxWidth) {
                    subValue--
                }
                value += subValue
                elementWidth++
                narrowMask = narrowMask and barMask.inv()
            }
            remainingWidth -= elementWidth
            bar++
        }
    }

    /**
     * Casts value to Segment, failing through Errors.checkFailed when it is the SEGMENT_CLOSED
     * marker.
     */
    @JvmStatic
    fun toSegment(value: Any?): Segment? {
        if (value !== ReleaseParser.SEGMENT_CLOSED) {
            return value as Segment
        }
        Errors.checkFailed("Does not contain segment")
        return null
    }

    @JvmStatic
    fun isClosedSegment(value: Any?): Boolean {
        return value === ReleaseParser.SEGMENT_CLOSED
    }

    /**
     * Joins a scope's context with added for a new coroutine. When neither context reports
     * copyable elements through FoldOperation.HAS_COPYABLE, a plain plus is used. Otherwise the
     * scope context is folded through a new FoldOperation into a fresh context, and added is
     * folded through FOLD_COPIES when it has copyable elements. DispatcherHolder.DEFAULT is added
     * when the result has no interceptor and is not that dispatcher itself.
     */
    @JvmStatic
    fun newContext(scope: ScopeOwner, added: CoroutineContext): CoroutineContext {
        val scopeContext = scope.scopeContext()
        val scopeHasCopyable = scopeContext.fold(false, FoldOperation.HAS_COPYABLE) as Boolean
        val addedHasCopyable = added.fold(false, FoldOperation.HAS_COPYABLE) as Boolean
        val combined: CoroutineContext
        if (!scopeHasCopyable && !addedHasCopyable) {
            combined = scopeContext.plus(added)
        } else {
            val copier = FoldOperation(2, 5)
            val empty = EmptyCoroutineContext
            combined = (scopeContext.fold(empty, copier) as CoroutineContext)
                    .plus(if (addedHasCopyable) added.fold(empty, FoldOperation.FOLD_COPIES) as CoroutineContext else added)
        }
        val defaultDispatcher = DispatcherHolder.DEFAULT
        return if (combined !== defaultDispatcher && combined.get(ContextKeys.INTERCEPTOR) == null) {
            combined.plus(defaultDispatcher)
        } else {
            combined
        }
    }

    /**
     * Null or blank text gives null. So does text that does not match as a whole or lacks any of
     * the first three groups. Groups one to three are parsed as Ints, and an absent group four
     * becomes an empty suffix.
     */
    @JvmStatic
    fun parseVersion(text: String?): Version? {
        if (text != null && !text.isBlank()) {
            val matcher = Pattern.compile("").matcher(text)
            if (matcher.matches()) {
                val majorText = matcher.group(1)
                if (majorText != null) {
                    val major = majorText.toInt()
                    val minorText = matcher.group(2)
                    if (minorText != null) {
                        val minor = minorText.toInt()
                        val patchText = matcher.group(3)
                        if (patchText != null) {
                            val patch = patchText.toInt()
                            val suffix = matcher.group(4) ?: ""
                            return Version(major, minor, patch, suffix)
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Reads count 2-byte deltas and returns their running sums, so deltas 3, 2, 4 give classes 3,
     * 5, 9; writeProfile and createCompressibleBody write the reverse. A count of 0 reads nothing
     * and returns an empty array.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun readClasses(stream: ByteArrayInputStream, count: Int): IntArray {
        val classes = IntArray(count)
        var previous = 0
        for (index in 0 until count) {
            previous += ProfileIo.readUInt(stream, 2).toInt()
            classes[index] = previous
        }
        return classes
    }
}
