/*
 * Runnable that replays a captured key event to its owner, passing a false flag, the key data's
 * id, the stored timestamp and the event's own time.
 */
package unnamed;

import android.view.KeyEvent;

/** Dispatches a delayed key event to its owner. */
public final class KeyEventTask implements Runnable {
    public final KeyOwner owner;
    public final KeyData keyData;
    public final long timestamp;
    public final KeyEvent event;
    public final int mode;

    public KeyEventTask(KeyOwner owner, KeyData keyData, long timeStamp, KeyEvent event, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.keyData = keyData;
        timestamp = timeStamp;
        this.event = event;
    }

    @Override
    public final void run() {
        // Mode 0 and every other mode value make the same dispatchKey call.
        switch (mode) {
            case 0:
                owner.dispatchKey(false, keyData.id, timestamp, event.getEventTime());
                return;
            default:
                owner.dispatchKey(false, keyData.id, timestamp, event.getEventTime());
                return;
        }
    }

}
