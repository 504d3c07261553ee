/*
 * Three ways to answer a call: a value, an error with a code and details, or not implemented.
 */
package unnamed;

/** The reply to one method channel call (Flutter MethodChannel.Result). */
public interface ChannelResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
