/*
 * Two edits to the settings document, chosen by mode.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

/** Mode 0 stores the PKCE verifier and state with the time; mode 1 stores theme and language. */
public final class SettingsUpdate implements Transformer {
    public final int mode;
    public final String first;
    public final String second;

    /**
     * For mode 0, first is the verifier and second is the state; for other modes, first is the
     * theme and second is the language.
     */
    public SettingsUpdate(int mode, String first, String second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object transform(Object input) {
        JSONObject json = (JSONObject) input;
        try {
            if (mode == 0) {
                // pkce_time is the current time in milliseconds since the epoch, so a later check
                // can tell how old the stored pair is.
                json.put("pkce_verifier", first).put("pkce_state", second).put("pkce_time", System.currentTimeMillis());
            } else {
                // Any mode other than 0 takes this branch; a null argument leaves that setting
                // unchanged.
                if (first != null) json.put("theme", first);
                // Setting a language also records that the choice was made explicitly.
                if (second != null) json.put("language", second).put("language_explicit", true);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Unit.INSTANCE;
    }
}
