/*
 * Routes activity results to pending callbacks held by plugin entries, and keeps listener sets for
 * one activity. onActivityResult looks up each entry's callback map by request code, answers each
 * match once, and reports whether any entry was waiting.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

import java.util.HashMap;
import java.util.HashSet;

public final class ActivityResultHandler {
    public final Activity activity;
    public final HashSet listeners;
    public final HashSet pluginBindings;
    public final HashSet newIntentListeners;
    public final HashSet userLeaveListeners;
    public final HashSet destroyListeners;

    public ActivityResultHandler(Activity activity, LifecycleSource lifeSource) {
        listeners = new HashSet();
        pluginBindings = new HashSet();
        newIntentListeners = new HashSet();
        userLeaveListeners = new HashSet();
        new HashSet();
        destroyListeners = new HashSet();
        this.activity = activity;
        new HiddenLifecycleReference(lifeSource);
    }

    public final boolean onActivityResult(int requestCodeAndroid, int resultCodeAndroid, Intent data) {
        boolean didRequestExpectResult = false;
        // Iterates over a copy so a callback can change pluginBindings without breaking the loop;
        // every matching entry is answered, not only the first.
        for (Object entry : new HashSet(pluginBindings)) {
            HashMap resultCallbacks = ((PluginEntry) entry).resultCallbacks;
            if (!resultCallbacks.containsKey(requestCodeAndroid)) continue;
            // Only RESULT_OK reads the PROCESS_TEXT extra; any other result code sends null to the
            // callback.
            String intentExtraResult = resultCodeAndroid == Activity.RESULT_OK ? data.getStringExtra("android.intent.extra.PROCESS_TEXT") : null;
            ((ChannelResult) resultCallbacks.remove(requestCodeAndroid)).success(intentExtraResult);
            didRequestExpectResult = true;
        }
        return didRequestExpectResult;
    }

}
