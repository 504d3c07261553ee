/*
 * A store edit that writes the update object into the settings document.
 */
package unnamed;

import org.json.JSONObject;

/** Store edit: replaces app_update with the given object. */
public final class SetUpdateObject implements Transformer {
    public final int mode;
    public final JSONObject update;

    public SetUpdateObject(int mode, JSONObject update) {
        this.mode = mode;
        this.update = update;
    }

    /**
     * Runs inside SettingsStore.update.
     */
    @Override
    public final Object transform(Object input) {
        try {
            ((JSONObject) input).put("app_update", update);
        } catch (org.json.JSONException e) {
            // A JSONException is rethrown unchecked, so the store's update stops without saving.
            throw new IllegalStateException(e);
        }
        return kotlin.Unit.INSTANCE;
    }
}
