/*
 * Keeps the latest window layout, mapped through WindowLayoutMapper, and passes it to registered
 * LayoutCallback listeners. Updates arrive through accept or onLayoutChanged. Updating and
 * registering share one ReentrantLock, so a new listener gets the stored layout, if there is one,
 * and then each later update.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutCollector implements LayoutCallback, Consumer {
    public final Context context;
    public final ReentrantLock lock;
    /**
     * Null until the first layout arrives; until then addListener skips the initial delivery.
     */
    public InitialState layoutInfo;
    /**
     * Insertion-ordered, so listeners are notified in registration order, and an equal callback
     * added twice keeps one entry.
     */
    public final LinkedHashSet listeners;

    public WindowLayoutCollector(Context context) {
        this.context = context;
        this.lock = new ReentrantLock();
        this.listeners = new LinkedHashSet();
    }

    public final void onLayoutChanged(WindowLayoutInfo newLayout) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            this.layoutInfo = WindowLayoutMapper.map(this.context, newLayout);
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                LayoutCallback listener = (LayoutCallback) it.next();
                // Listeners run while the lock is held.
                listener.accept(this.layoutInfo);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final void accept(Object info) {
        onLayoutChanged((WindowLayoutInfo) info);
    }

    public final void addListener(LayoutCallback callback) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            InitialState initialState = this.layoutInfo;
            if (initialState != null) {
                callback.accept(initialState);
            }
            this.listeners.add(callback);
        } finally {
            reentrantLock.unlock();
        }
    }
}
