/*
 * Robolectric tests that drive MainActivity through ExampleHost. They start the activity, call its
 * channel methods by name, and inspect the replies, the recorded events and the activities it
 * launches. Every test begins with ExampleHost.start, so the events and the activity come from a
 * fresh start. The small helpers only read that shared state: hasEvent scans the recorded events,
 * page builds the one-key argument map, and started takes the next launched intent.
 */
package com.renrazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import example.ExampleHost;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ApiClient;
import unnamed.VpnState;

/** Jobs 1-4 and 24-26: the start, the event stream, bootstrap, preferences, device and links. */
@RunWith(RobolectricTestRunner.class)
public final class StartTest {
    /**
     * Matches on the event's "type" field. optString gives an empty string when the field is
     * missing, so an event with no type never matches a non-empty type.
     */
    static boolean hasEvent(String type) {
        return ExampleHost.events.stream().anyMatch(e -> type.equals(e.optString("type")));
    }

    static Map page(String page) {
        return Collections.singletonMap("page", page);
    }

    /**
     * Each call removes one intent from the shadow's queue. Two calls in a row therefore return
     * two successive launches, and the result is null once nothing is left.
     */
    static Intent started() {
        return shadowOf(ExampleHost.activity).getNextStartedActivity();
    }

    @Test
    public void startAndEventStream() throws Exception {
        ExampleHost.start();
        // The connection snapshot, with state disconnected, is the very first event after start.
        assertEquals("connection", ExampleHost.events.get(0).getString("type"));
        assertEquals("disconnected", ExampleHost.events.get(0).getJSONObject("value").getString("state"));
        // An unknown method name is answered as not implemented rather than as an error.
        assertTrue(ExampleHost.call("noSuchMethod", null).notImplemented);
        VpnState.notifyListeners(Collections.singletonMap("type", "accountChanged"));
        ExampleHost.activity.onNewIntent(new Intent("com.renrazo.android.OPEN_INBOX"));
        // Lets the queued main-thread work run, so both the listener notification and the new
        // intent have reached the event stream before the check.
        ExampleHost.idle(200, null);
        assertTrue(hasEvent("accountChanged") && hasEvent("openInbox"));
        // A cold start by OPEN_INBOX: held until the listener attaches, then sent after the snapshot.
        ExampleHost.events.clear();
        // The events were cleared just above, so indexes 0 and 1 belong to this new activity
        // alone. Their order shows the held openInbox event follows the snapshot.
        Robolectric.buildActivity(MainActivity.class, new Intent("com.renrazo.android.OPEN_INBOX")).setup();
        assertEquals("connection", ExampleHost.events.get(0).getString("type"));
        assertEquals("openInbox", ExampleHost.events.get(1).getString("type"));
    }

    @Test
    public void bootstrapAndPreferences() throws Exception {
        ExampleHost.start();
        // JSONObject.wrap turns the Map reply value into a JSONObject, so fields can be read with
        // typed getters.
        JSONObject boot = (JSONObject) JSONObject.wrap(ExampleHost.call("bootstrap", null).value);
        assertEquals(false, boot.getBoolean("signedIn"));
        assertEquals("system", boot.getString("theme"));
        assertEquals("en", boot.getString("language"));
        assertEquals(false, boot.getBoolean("languageExplicit"));
        assertEquals("disconnected", boot.getJSONObject("connection").getString("state"));
        // Bootstrap has already written the language "en" into the store, even though no language
        // was chosen explicitly.
        assertEquals("en", ExampleHost.activity.store.read().getString("language"));
        ExampleHost.Reply reply = ExampleHost.call("preferences", MainActivity.jsonToJava(new JSONObject("{\"theme\":\"dark\",\"language\":\"fa\"}")));
        assertTrue(reply.done && reply.error == null);
        // Values outside the accepted set are refused with service_unavailable. The bootstrap
        // below shows they left the earlier dark/fa choice unchanged.
        assertEquals("service_unavailable", ExampleHost.call("preferences", Collections.singletonMap("theme", "purple")).error);
        assertEquals("service_unavailable", ExampleHost.call("preferences", Collections.singletonMap("language", "de")).error);
        boot = (JSONObject) JSONObject.wrap(ExampleHost.call("bootstrap", null).value);
        assertEquals("dark", boot.getString("theme"));
        assertEquals("fa", boot.getString("language"));
        assertEquals(true, boot.getBoolean("languageExplicit"));
    }

    @Test
    public void requestNotifications() throws Exception {
        ExampleHost.start();
        ExampleHost.Reply reply = new ExampleHost.Reply();
        // Called directly with its own Reply instead of ExampleHost.call, so the test can see that
        // the reply stays open while the permission request is pending.
        ExampleHost.activity.onMethodCall(new unnamed.ChannelCall("requestNotifications", null), reply);
        ShadowActivity.PermissionsRequest request = shadowOf(ExampleHost.activity).getLastRequestedPermission();
        assertEquals(43, request.requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
        assertTrue(!reply.done);
        ExampleHost.events.clear();
        // 0 is PackageManager.PERMISSION_GRANTED. Answering under the same request code completes
        // the reply with a null value and emits deviceStatus.
        ExampleHost.activity.onRequestPermissionsResult(43, request.requestedPermissions, new int[]{0});
        ExampleHost.idle(200, null);
        assertTrue(reply.done && reply.error == null && reply.value == null);
        assertTrue(hasEvent("deviceStatus"));
    }

    @Test
    public void systemSettingsAndOpen() throws Exception {
        ExampleHost.start();
        // Drains the activities launched during start, so started() below returns only what these
        // calls launch.
        while (started() != null) { }
        assertNull(ExampleHost.call("systemSettings", page("notifications")).error);
        Intent intent = started();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("com.renrazo.android", intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        ExampleHost.call("systemSettings", page("battery"));
        // The battery page's intent carries the app's own package as a package: URI.
        assertEquals("package:com.renrazo.android", started().getDataString());
        ExampleHost.call("systemSettings", page("vpn"));
        assertEquals("android.settings.VPN_SETTINGS", started().getAction());
        assertNull(ExampleHost.call("open", page("support")).error);
        intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The support page opens a browser view of the API base URL followed by the dashboard
        // support path.
        assertEquals(ApiClient.baseUrl + "/dashboard/support/", intent.getDataString());
        assertEquals("invalid_request", ExampleHost.call("open", page("nowhere")).error);
        assertEquals("invalid_request", ExampleHost.call("open", null).error);
        // Neither the unknown page nor the missing argument launched anything.
        assertNull(started());
    }
}
