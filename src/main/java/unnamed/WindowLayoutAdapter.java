/*
 * Multiplexes window layout listeners per context: addListener and removeListener keep two maps,
 * context to collector and listener to context, under one lock. Only the first listener for a
 * context registers a collector with the component, and only removing the last listener of a
 * collector unregisters it, so the component sees one registration per context.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.Unit;

/** Shares one layout collector per context between its listeners and
 * registers it with the window layout component. */
public final class WindowLayoutAdapter implements Provider {
    public final WindowLayoutComponent component;
    public final ReentrantLock lock;
    public final LinkedHashMap contextToInfo;
    public final LinkedHashMap consumerToContext;

    public WindowLayoutAdapter(WindowLayoutComponent component) {
        this.component = component;
        this.lock = new ReentrantLock();
        this.contextToInfo = new LinkedHashMap();
        this.consumerToContext = new LinkedHashMap();
    }

    /** Registers listener for layout changes of the given context. */
    @Override
    public final void addListener(Context context, java.util.concurrent.Executor executor, LayoutCallback listener) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            Unit added;
            // Example: two listeners for one context share one collector and cause one
            // addWindowLayoutInfoListener call.
            WindowLayoutCollector collector = (WindowLayoutCollector) this.contextToInfo.get(context);
            Map consumerToContext = this.consumerToContext;
            if (collector != null) {
                collector.addListener(listener);
                // Re-adding a listener under another context overwrites its context entry, so
                // later removal uses the newest context.
                consumerToContext.put(listener, context);
                added = Unit.INSTANCE;
            } else added = null;

            if (added == null) {
                WindowLayoutCollector newCollector = new WindowLayoutCollector(context);
                contextToInfo.put(context, newCollector);
                consumerToContext.put(listener, context);
                newCollector.addListener(listener);
                component.addWindowLayoutInfoListener(context, newCollector);
            }
        } finally {
            lock.unlock();
        }
    }

    /** Unregisters listener; the collector is dropped once it has no listeners left. */
    @Override
    public final void removeListener(LayoutCallback listener) {
        ReentrantLock lock = this.lock;
        LinkedHashMap contextToInfo = this.contextToInfo;
        LinkedHashMap consumerToContext = this.consumerToContext;
        lock.lock();
        try {
            Context windowContext = (Context) consumerToContext.get(listener);
            // An unknown listener, or one whose context has no collector, is ignored.
            if (windowContext == null) return;

            WindowLayoutCollector collector = (WindowLayoutCollector) contextToInfo.get(windowContext);
            if (collector == null) return;

            Set consumers = collector.listeners;
            ReentrantLock collectorLock = collector.lock;

            // The collector's own lock is taken inside the adapter lock while its listener set
            // changes.
            collectorLock.lock();
            try {
                consumers.remove(listener);
            } finally {
                collectorLock.unlock();
            }

            consumerToContext.remove(listener);
            // Unregistering only at zero listeners keeps the component subscription alive for the
            // remaining listeners.
            if (consumers.isEmpty()) {
                contextToInfo.remove(windowContext);
                component.removeWindowLayoutInfoListener(collector);
            }
        } finally { lock.unlock(); }

    }

}
