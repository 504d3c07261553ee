/*
 * Edits a settings JSONObject in place by deleting app_update and returns Unit. A missing key
 * changes nothing.
 */
package unnamed;

import org.json.JSONObject;

/** Store edit: removes app_update. */
public final class ClearUpdate implements Transformer {
    public final int mode;

    public ClearUpdate(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object transform(Object input) {
        ((JSONObject) input).remove("app_update");
        return kotlin.Unit.INSTANCE;
    }
}
