/*
 * Keeps every setting in a single JSON string under the key "settings". read parses a new
 * JSONObject each time, so changing it does not change what is stored. update holds LOCK across
 * reading, editing and committing, so concurrent edits cannot overwrite each other. The same class
 * also protects sockets for the core in mode 5 and decodes bitmaps.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.VpnService;

import java.nio.ByteBuffer;

import libXray.DialerController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings: one JSON document in SharedPreferences, read as a fresh copy and edited
 * under LOCK. The (int, Object) form keeps its argument in prefs (the VPN service for mode 5).
 */
public class SettingsStore implements DialerController {
    /**
     * Static, so every instance in the process uses the same lock, whichever constructor built it.
     */
    public static final Object LOCK = new Object();
    /**
     * A SharedPreferences when built from a Context; otherwise whatever the (int, Object) caller
     * passed in.
     */
    public final Object prefs;
    public Object view;

    public SettingsStore(Context context) {
        this.prefs = context.getSharedPreferences("renrazo", Context.MODE_PRIVATE);
    }

    /**
     * The mode is not kept; only prefs is stored.
     */
    public SettingsStore(int mode, Object prefs) {
        this.prefs = prefs;
    }

    // Mode 5: the core's dialer controller; its sockets stay out of the VPN (prefs is the service).
    @Override
    public boolean protectFd(long fd) {
        // The core's long descriptor is narrowed to the int that VpnService.protect takes.
        return ((VpnService) prefs).protect((int) fd);
    }

    public final JSONObject read() {
        synchronized (LOCK) {
            try {
                // An absent key reads as an empty document; stored text that does not parse raises
                // IllegalStateException.
                return new JSONObject(((SharedPreferences) prefs).getString("settings", "{}"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // The transformer edits the document in place; if it throws, nothing is saved.
    public final void update(Transformer transformer) {
        synchronized (LOCK) {
            // Calling read here is allowed because Java monitors are reentrant, so taking LOCK a
            // second time does not deadlock.
            JSONObject json = read();
            transformer.transform(json);
            // commit writes synchronously and returns false on failure, and that failure is raised
            // as an exception rather than ignored.
            if (!((SharedPreferences) prefs).edit().putString("settings", json.toString()).commit()) {
                throw new IllegalStateException("Check failed.");
            }
        }
    }

    // Decodes the remaining bytes without moving the buffer; null when they are not an image.
    public Bitmap decode(ByteBuffer buffer, Detector props) {
        // The duplicate shares the bytes but has its own position, so reading from it leaves the
        // caller's buffer unchanged.
        ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        // BitmapFactory returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
