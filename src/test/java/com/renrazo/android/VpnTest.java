package com.renrazo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import example.ExampleHost;
import example.ExampleHost.Reply;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import libXray.LibXray;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.NetworkStateMonitor;
import unnamed.VpnState;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    ServiceController<RenraZoVpnService> controller;

    // The app started as the host would, on a device with one network (Wi-Fi or cellular) that has DNS.
    String start(boolean signIn, boolean wifi) throws Exception {
        ExampleHost.start();
        ShadowConnectivityManager cm = shadowOf(ExampleHost.activity.getSystemService(ConnectivityManager.class));
        cm.clearAllNetworks();
        addNetwork(100, wifi);
        if (!signIn) return "";
        ExampleHost.server.addActivationCode("RZ-VPN");
        ExampleHost.call("activateGuest", Collections.singletonMap("code", "RZ-VPN"));
        return ExampleHost.activity.store.read().getString("token");
    }

    static Network addNetwork(int id, boolean wifi) throws Exception {
        ShadowConnectivityManager cm = shadowOf(ExampleHost.activity.getSystemService(ConnectivityManager.class));
        Network network = ShadowNetwork.newInstance(id);
        cm.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        cm.setNetworkCapabilities(network, caps);
        LinkProperties links = new LinkProperties();
        links.addDnsServer(InetAddress.getByName("9.9.9.9"));
        cm.setLinkProperties(network, links);
        return network;
    }

    // connect as the UI calls it, answering the notification permission and the VPN consent as Android would.
    Reply connect(int consent) {
        Reply reply = new Reply();
        ExampleHost.activity.onMethodCall(new unnamed.ChannelCall("connect", null), reply);
        shadowOf(ExampleHost.activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ExampleHost.activity.onRequestPermissionsResult(41, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        ExampleHost.activity.onActivityResult(42, consent, null);
        ExampleHost.idle(5000, reply);
        Intent started = started("com.renrazo.android.CONNECT");
        if (started != null) controller = Robolectric.buildService(RenraZoVpnService.class, started).create().startCommand(0, 1);
        return reply;
    }

    // The last service intent the app started, if it has the action.
    static Intent started(String action) {
        Intent last = null;
        for (Intent i; (i = shadowOf(ExampleHost.activity).getNextStartedService()) != null; last = i) {}
        return last != null && action.equals(last.getAction()) ? last : null;
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
            ExampleHost.idle(1, null);
            if (System.currentTimeMillis() > end) fail("timed out; state " + VpnState.stateMap + " " + NetworkStateMonitor.state.lastFailure);
        }
    }

    static void awaitState(String state, String error) throws Exception {
        await(() -> state.equals(VpnState.stateMap.get("state")) && java.util.Objects.equals(error, VpnState.stateMap.get("error")));
        ExampleHost.idle(50, null);
    }

    static boolean sawEvent(String state) {
        for (JSONObject event : ExampleHost.events) {
            JSONObject value = event.optJSONObject("value");
            if (event.optString("type").equals("connection") && value != null && value.optString("state").equals(state)) return true;
        }
        return false;
    }

    static String title(int id) {
        Notification n = shadowOf(ExampleHost.activity.getSystemService(NotificationManager.class)).getNotification(id);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void connectRefusedWhileUnpaid() throws Exception {
        start(true, true);
        assertNull(connect(-1).error);
        awaitState("blocked", "access_unavailable");
        assertTrue(sawEvent("blocked"));
        assertEquals("RenraZo \u00b7 Access unavailable", title(482));
        assertFalse(LibXray.running);
        controller.destroy();
    }

    @Test
    public void connectWithAccessThenDisconnect() throws Exception {
        String token = start(true, true);
        ExampleHost.server.grantAccess(token);
        connect(-1);
        awaitState("connected", null);
        assertTrue(sawEvent("connecting") && sawEvent("connected"));
        assertEquals("RenraZo \u00b7 Connected", title(481));
        assertTrue(LibXray.running);
        assertNotNull(VpnState.stateMap.get("latency"));
        assertEquals(Boolean.TRUE, shadowOf(ExampleHost.activity.getSystemService(ConnectivityManager.class))
                .getReportedNetworkConnectivity().values().iterator().next());
        assertNull(ExampleHost.call("disconnect", null).error);
        controller.withIntent(started("com.renrazo.android.DISCONNECT")).startCommand(0, 2);
        awaitState("disconnected", null);
        assertFalse(LibXray.running);
        assertFalse(ExampleHost.activity.store.read().has("connection"));
        controller.destroy();
    }
}
