/*
 * Turns a release JSON object into an UpdateRelease and throws IllegalArgumentException when a
 * field breaks its expected form.
 */
package unnamed;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a release as UpdateRelease.toJson writes it, refusing any value outside its form. */
public final class ReleaseParser {
    /** The closed-segment marker of the channel segment list. */
    public static final Object SEGMENT_CLOSED = new Object();

    private ReleaseParser() {
    }

    /**
     * A missing filename, sha256, bytes, version, build or min_sdk makes the JSONObject getters
     * throw JSONException.
     */
    public static UpdateRelease parseRelease(JSONObject json) throws JSONException {
        String filename = json.getString("filename");
        String sha256 = json.getString("sha256");
        long bytes = json.getLong("bytes");
        // A missing package or abi defaults to the expected value and passes; a present but
        // different value fails.
        if (!"com.renrazo.android".equals(json.optString("package", "com.renrazo.android"))
                || !"arm64-v8a".equals(json.optString("abi", "arm64-v8a"))
                || !Pattern.matches("[0-9a-f]{64}", sha256) || bytes <= 0L || filename.isEmpty()
                || filename.contains("/") || filename.contains("\\") || filename.contains("..")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // version, build and min_sdk are read only after every check has passed.
        return new UpdateRelease(json.getString("version"), json.getInt("build"), filename, sha256, bytes,
                json.getInt("min_sdk"));
    }
}
