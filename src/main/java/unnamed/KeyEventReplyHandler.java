/*
 * Turns a reply into a handled flag and hands it to a callback reached through two levels of
 * handler fields.
 */
package unnamed;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyEventReplyHandler implements BinaryReply {

    public final Object handler;

    public KeyEventReplyHandler(Object handler) {
        this.handler = handler;
    }

    @Override
    public void onReply(Object reply) {
        // The handler must be a KeyEventReplyHandler whose own handler is an EventHandledCallback;
        // a null or unreadable reply is reported as not handled.
        final KeyEventReplyHandler parent = (KeyEventReplyHandler) handler;
        boolean handled = false;
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            }
            catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((EventHandledCallback) parent.handler).onHandled(handled);
    }

}
