/*
 * Immutable description of an update package with six fields. toJson serializes them together with
 * a fixed package name and the fixed ABI "arm64-v8a", and equals, hashCode and toString cover the
 * same six values.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateRelease {
    public final String version;
    public final int build;
    public final String filename;
    public final String sha256;
    public final long bytes;
    public final int minSdk;

    public UpdateRelease(String version, int build, String filename, String sha256, long bytes, int minSdk) {
        // Only filename is null-checked here; equals and hashCode dereference version and sha256,
        // so those must be non-null as well.
        filename.getClass();
        this.version = version;
        this.build = build;
        this.filename = filename;
        this.sha256 = sha256;
        this.bytes = bytes;
        this.minSdk = minSdk;
    }

    public final JSONObject toJson() throws JSONException {
        // Keys use snake_case where the fields are camelCase, so minSdk goes out as min_sdk; build
        // and bytes stay numeric.
        return new JSONObject()
                .put("version", this.version)
                .put("build", this.build)
                .put("filename", this.filename)
                .put("package", "com.renrazo.android")
                .put("sha256", this.sha256)
                .put("bytes", this.bytes)
                .put("min_sdk", this.minSdk)
                .put("abi", "arm64-v8a");
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if ((other instanceof UpdateRelease)) {
                UpdateRelease paramUpdateRelease = (UpdateRelease) other;
                if (this.version.equals(paramUpdateRelease.version) && this.build == paramUpdateRelease.build && Checks.areEqual(this.filename, paramUpdateRelease.filename) && this.sha256.equals(paramUpdateRelease.sha256) && this.bytes == paramUpdateRelease.bytes && this.minSdk == paramUpdateRelease.minSdk) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Standard 31-multiplier chain over the six fields, ending with the hash of the constant
        // ABI string, so the ABI adds the same amount to every release.
        return (((((this.version.hashCode() * 31 + Integer.hashCode(this.build)) * 31 + this.filename.hashCode()) * 31 + this.sha256.hashCode()) * 31 + Long.hashCode(this.bytes)) * 31 + Integer.hashCode(this.minSdk)) * 31 + "arm64-v8a".hashCode();
    }

    public final String toString() {
        return "UpdateRelease(version=" + this.version + ", build=" + this.build + ", filename=" + this.filename + ", sha256=" + this.sha256 + ", bytes=" + this.bytes + ", minSdk=" + this.minSdk + ", abi=" + "arm64-v8a" + ')';
    }
}
