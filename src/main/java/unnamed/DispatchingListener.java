/*
 * Adapts one Toggleable interface to several targets and chooses the action from kind on each
 * enable or disable call. Most kinds just flip a flag on the target. For a group, the call is also
 * forwarded to every member. For a surface host, enable shows the view and unregisters this
 * listener from the renderer.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import java.util.HashSet;

/**
 * kind picks the target type: 0 ActivityTracker, 1 a FlutterRenderer, 2 ListenerGroup, and any other
 * value SurfaceHost.
 */
public final class DispatchingListener implements Toggleable {
    public final int kind;
    public final Object target;

    public DispatchingListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void disable() {
        switch (this.kind) {
            case 0:
                ActivityTracker tracker = (ActivityTracker) this.target;
                // getClass here only forces a NullPointerException if the activity is missing.
                tracker.activity.getClass();
                tracker.active = false;
                break;
            case 1:
                ((io.flutter.embedding.engine.renderer.FlutterRenderer) this.target).isDisplayingFlutterUi = false;
                break;
            case 2:
                ListenerGroup group = (ListenerGroup) this.target;
                group.enabled = false;
                // Members are toggled in HashSet order; a member that changes the set during the
                // loop would cause a ConcurrentModificationException.
                for (Toggleable listener : (HashSet<Toggleable>) group.listeners) {
                    listener.disable();
                }
                break;
            // Disable has no effect on a surface host.
            default:
                break;
        }
    }

    @Override
    public final void enable() {
        switch (this.kind) {
            case 0:
                ActivityTracker tracker = (ActivityTracker) this.target;
                Activity activity = tracker.activity;
                // reportFullyDrawn is called only on SDK 29 and up; earlier versions just check
                // that the activity is present.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    activity.reportFullyDrawn();
                } else {
                    activity.getClass();
                }
                tracker.active = true;
                tracker.visible = true;
                break;
            case 1:
                ((io.flutter.embedding.engine.renderer.FlutterRenderer) this.target).isDisplayingFlutterUi = true;
                break;
            case 2:
                ListenerGroup group = (ListenerGroup) this.target;
                group.enabled = true;
                for (Toggleable listener : (HashSet<Toggleable>) group.listeners) {
                    listener.enable();
                }
                break;
            default:
                SurfaceHost host = (SurfaceHost) this.target;
                host.view.setAlpha(1.0f);
                io.flutter.embedding.engine.renderer.FlutterRenderer renderer = host.renderer;
                if (renderer != null) {
                    // Stop listening once the first frame has been shown.
                    renderer.flutterJNI.removeIsDisplayingFlutterUiListener(this);
                }
                break;
        }
    }
}
