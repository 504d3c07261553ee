/*
 * Registers one platform Consumer per LayoutCallback with the component and keeps the pairing in a
 * map, so the same consumer can be removed later.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The backend for extensions API level 1, which reports layouts per activity only. Level 1 takes
 * the platform Consumer, so the helper's loader is not needed here.
 */
public final class LegacyWindowLayoutAdapter implements Provider {
    public final WindowLayoutComponent component;
    public final HashMap<LayoutCallback, Consumer<WindowLayoutInfo>> consumers = new HashMap<>();

    public LegacyWindowLayoutAdapter(WindowLayoutComponent component, ClassLoaderHelper helper) {
        this.component = component;
    }

    @Override
    public void addListener(Context context, Executor executor, LayoutCallback callback) {
        // Non-activity contexts cannot be tracked here, so they get one empty layout at once and
        // are not registered.
        if (!(context instanceof Activity)) {
            callback.accept(new InitialState(Collections.emptyList()));
            return;
        }
        // Each report is converted by WindowLayoutMapper, using the registering context, before it
        // reaches the callback.
        Consumer<WindowLayoutInfo> consumer = info -> callback.accept(WindowLayoutMapper.map(context, info));
        synchronized (consumers) {
            // Access to the map is synchronized; the component calls are made outside the lock.
            consumers.put(callback, consumer);
        }
        component.addWindowLayoutInfoListener((Activity) context, consumer);
    }

    @Override
    public void removeListener(LayoutCallback callback) {
        Consumer<WindowLayoutInfo> consumer;
        synchronized (consumers) {
            consumer = consumers.remove(callback);
        }
        // An unknown or already removed callback finds no consumer and is ignored.
        if (consumer != null) component.removeWindowLayoutInfoListener(consumer);
    }
}
