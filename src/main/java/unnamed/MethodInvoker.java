/*
 * The arguments and the reply callback are untyped Objects.
 */
package unnamed;

/** Calls a method on the Dart side (Flutter MethodChannel.invokeMethod). */
public interface MethodInvoker {
    void invokeMethod(String method, Object arguments, Object callback);
}
