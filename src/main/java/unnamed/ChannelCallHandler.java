/*
 * Handles each incoming call together with the result object used to reply to it.
 */
package unnamed;

/** Receives method channel calls (Flutter MethodCallHandler). */
public interface ChannelCallHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
