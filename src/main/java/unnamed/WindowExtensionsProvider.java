/*
 * Builds the window layout backend when invoked: it loads the layout component through a factory
 * on Tracker's class loader, then chooses an adapter by ApiVersion.level(). Returns null when
 * there is no class loader, no component, or any step throws.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.Objects;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Picks a window layout backend matching the available window extensions version. */
public final class WindowExtensionsProvider extends Lambda implements Function0 {

	public static final WindowExtensionsProvider INSTANCE = new WindowExtensionsProvider(0);

	@Override
    public final Object invoke() {
        Object result;
        try {
            ClassLoader loader = Tracker.class.getClassLoader();
            ExtensionsFactory factory = loader != null ? new ExtensionsFactory(loader, new ClassLoaderHelper(loader)) : null;
            WindowLayoutComponent component = factory != null ? (WindowLayoutComponent) factory.getComponent() : null;
            if (component != null) {
                ClassLoaderHelper helper = new ClassLoaderHelper(Objects.requireNonNull(loader));
                int level = ApiVersion.level();
                // Level 2 or higher uses WindowLayoutAdapter, level 1 the legacy adapter with a
                // class loader helper, and lower levels a StatusProvider.
                if (level >= 2) {
                    result = new WindowLayoutAdapter(component);
                } else if (level == 1) {
                    result = new LegacyWindowLayoutAdapter(component, helper);
                } else {
                    result = new StatusProvider();
                }
                return result;
            }
        } catch (Throwable t) {
            CacheProvider provider = CacheProvider.INSTANCE;
        }
        return null;
    }

	public WindowExtensionsProvider(int value) {
        // The int passed to Lambda is the function's arity, 0 for INSTANCE.
        super(value);
	}

}
