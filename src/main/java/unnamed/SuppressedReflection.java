/*
 * Looks up Throwable.addSuppressed(Throwable) by reflection once, when the class loads. It exposes
 * the result as a static Method, which is null when no public method with that name and a single
 * Throwable parameter exists.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class SuppressedReflection {

    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Method found = null;
        for (Method method : methods) {
            if (Checks.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // Only a one-parameter method can match; other overloads give a null singleType
                // and are skipped.
                Object singleType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (Checks.areEqual(singleType, Throwable.class)) {
                    found = method;
                    break;
                }
            }
        }
        addSuppressedMethod = found;
        // getSuppressed is looked up as well, but the result is not kept
        for (Method method : methods) {
            if (Checks.areEqual(method.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
