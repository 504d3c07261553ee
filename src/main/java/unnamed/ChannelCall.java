/*
 * Carries one call's method name and its arguments, with lookup by key into arguments shaped as a
 * map.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

/** A method channel call: its name and arguments (Flutter MethodCall). */
public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // The value under key when the arguments are a Map or JSONObject, else null.
    public final Object argument(String key) {
        // A Map lookup returns null for a missing key, and JSONObject.opt does the same rather
        // than throwing.
        if (arguments instanceof Map) {
            return ((Map) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            return ((JSONObject) arguments).opt(key);
        }
        return null;
    }
}
