/*
 * Picks one ReflectionFactory for the process when the class loads. It uses the full reflection
 * implementation if that class can be loaded, created and cast, and a plain ReflectionFactory
 * otherwise.
 */
package unnamed;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.ReflectionFactory;

public abstract class Reflection {
    public static final ReflectionFactory factory;

    static {
        ReflectionFactory reflectionFactory = null;
        try {
            Object instance = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
            // A loaded instance of another type leaves the local null, so the plain factory is
            // used.
            if (instance instanceof ReflectionFactory) {
                reflectionFactory = (ReflectionFactory) instance;
            }
        } catch (ClassCastException ignored) {
        } catch (ClassNotFoundException ignored) {
        } catch (InstantiationException ignored) {
        } catch (IllegalAccessException ignored) {
        }
        factory = reflectionFactory != null ? reflectionFactory : new ReflectionFactory();
    }

    /**
     * Builds a new ClassReference for the given class each time, whichever factory was chosen.
     */
    public static ClassReference getKotlinClass(Class cls) {
        factory.getClass();
        return new ClassReference(cls);
    }
}
