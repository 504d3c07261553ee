/*
 * A store edit whose effect depends on mode.
 */
package unnamed;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Modes 2 (revoke) and 3 (stop) drop the stored connection; modes 5 and 6 are completion
 * callbacks that ignore their Result.
 */
public final class StoreAction implements Transformer {
    public final int mode;

    public StoreAction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object transform(Object input) {
        // The stored connection and its verification time are removed together; every other mode
        // leaves the document unchanged.
        if (mode == 2 || mode == 3) {
            ((JSONObject) input).remove("connection");
            ((JSONObject) input).remove("verified_at");
        }
        return Unit.INSTANCE;
    }
}
