package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

public final class ContentChangeObserver extends ContentObserver {
    public final ChangeTarget target;
    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public ContentChangeObserver(ChangeTarget target, Handler handler) {
        super(handler);
        this.target = target;
    }

    @Override
    public final boolean deliverSelfNotifications() { return true; }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Changes are dropped while the target has no callback.
        if (target.callback == null) return;
        target.notifyChanged();
    }

}
