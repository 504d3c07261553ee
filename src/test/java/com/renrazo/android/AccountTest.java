/*
 * Drives account flows through ExampleHost.call against the test server, then checks each reply's
 * error or value, the events emitted by type, and the JSON persisted by the activity's store.
 * Helpers register codes, fake the browser's redirect intent and read stored state; each test
 * begins with ExampleHost.start.
 */
package com.renrazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;

import example.ExampleHost;

import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiClient;
import unnamed.ApiException;

/** Jobs 5-10: activateGuest, signIn and its redirect, account, accountSnapshot, logout, resetLocal. */
@RunWith(RobolectricTestRunner.class)
public final class AccountTest {
    /**
     * Counts recorded events whose type field equals type; events lacking a type never match.
     */
    static long count(String type) {
        return ExampleHost.events.stream().filter(e -> type.equals(e.optString("type"))).count();
    }

    static Map code(String code) {
        return Collections.singletonMap("code", code);
    }

    static JSONObject stored() {
        return ExampleHost.activity.store.read();
    }

    /**
     * Registers RZ-1 but submits it padded with spaces, so success shows the code is trimmed
     * before use.
     */
    static Map activate() throws Exception {
        ExampleHost.server.addActivationCode("RZ-1");
        ExampleHost.Reply reply = ExampleHost.call("activateGuest", code(" RZ-1 "));
        assertNull(reply.error);
        return (Map) reply.value;
    }

    /**
     * Delivers an app-scheme redirect carrying code and state to onNewIntent, as a browser
     * hand-back would reach the activity.
     */
    static void redirect(String code, String state) {
        ExampleHost.activity.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.renrazo.android:/authorize?code=" + code + "&state=" + state)));
    }

    @Test
    public void activateGuestAndSnapshot() throws Exception {
        ExampleHost.start();
        // With no token the snapshot is refused, and blank or unregistered codes are rejected
        // without any signedIn event.
        assertEquals("authentication_required", ExampleHost.call("accountSnapshot", null).error);
        assertEquals("invalid_activation", ExampleHost.call("activateGuest", code("  ")).error);
        assertEquals("invalid_activation", ExampleHost.call("activateGuest", code("RZ-UNKNOWN")).error);
        assertEquals(0, count("signedIn"));
        Map account = activate();
        assertEquals("guest", account.get("account_type"));
        assertTrue(count("signedIn") > 0);
        // The stored token must match this three-part pattern exactly.
        assertTrue(stored().getString("token").matches("cm1\\.[a-z0-9]{32}\\.[A-Za-z0-9_-]{43}"));
        assertEquals(account.get("id"), ((Map) ExampleHost.call("accountSnapshot", null).value).get("id"));
    }

    @Test
    public void signInThroughRedirect() throws Exception {
        ExampleHost.start();
        assertNull(ExampleHost.call("signIn", null).error);
        // signIn stores a PKCE verifier before any redirect arrives, and the state is cleared once
        // the sign-in completes.
        assertFalse(stored().optString("pkce_verifier").isEmpty());
        ExampleHost.browser();
        Map account = (Map) ExampleHost.call("account", null).value;
        assertEquals("member", account.get("account_type"));
        assertTrue(count("signedIn") > 0);
        assertTrue(stored().optString("pkce_state").isEmpty());
        assertEquals(account.get("id"), ((Map) ExampleHost.call("accountSnapshot", null).value).get("id"));
    }

    @Test
    public void signInRedirectMistakes() throws Exception {
        ExampleHost.start();
        ExampleHost.call("signIn", null);
        String state = stored().getString("pkce_state");
        // A state that doesn't match the stored one is dropped: no event carries a code.
        redirect("x", "wrong" + state);
        ExampleHost.call("accountSnapshot", null);
        assertEquals(0, ExampleHost.events.stream().filter(e -> e.has("code")).count());
        // The right state with a bad code is reported as an error event with code invalid_grant.
        redirect("x", state);
        ExampleHost.call("accountSnapshot", null);
        ExampleHost.idle(200, null);
        assertEquals("invalid_grant", ExampleHost.events.stream().filter(e -> "error".equals(e.optString("type")))
                .findFirst().get().optString("code"));
        // A verifier older than 15 minutes is ignored: the valid redirect signs nobody in.
        ExampleHost.activity.store.update(j -> {
            try {
                // 901000 ms is one second past 15 minutes, so the stored verifier counts as
                // expired.
                return ((JSONObject) j).put("pkce_time", System.currentTimeMillis() - 901000L);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        ExampleHost.browser();
        assertEquals("authentication_required", ExampleHost.call("accountSnapshot", null).error);
        assertEquals(0, count("signedIn"));
    }

    @Test
    public void accountRefreshAnd401() throws Exception {
        ExampleHost.start();
        activate();
        String token = stored().getString("token");
        // Once the server grants access, account reports it, and the stored account copy, kept as
        // a JSON string, agrees.
        ExampleHost.server.grantAccess(token);
        Map account = (Map) ExampleHost.call("account", null).value;
        assertEquals(true, ((Map) account.get("access")).get("allowed"));
        assertEquals(true, new JSONObject(stored().getString("account")).getJSONObject("access").getBoolean("allowed"));
        // Logging the token out directly at the server makes the app's next call get refused; the
        // app then signs out and drops its token.
        ApiClient.request("/mobile/v1/logout/", token, new JSONObject(), null, null, 24);
        assertEquals("authentication_required", ExampleHost.call("account", null).error);
        assertTrue(count("signedOut") > 0);
        assertFalse(stored().has("token"));
    }

    @Test
    public void logoutLocalThenServerEvenOffline() throws Exception {
        ExampleHost.start();
        activate();
        String token = stored().getString("token");
        ExampleHost.Reply reply = ExampleHost.call("logout", null);
        assertTrue(reply.done && reply.error == null);
        assertTrue(count("signedOut") > 0);
        assertFalse(stored().has("token") || stored().has("account"));
        // The old token now draws 401, proving logout also reached the server.
        try {
            ApiClient.request("/mobile/v1/account/", token, null, null, null, 28);
            fail("token still valid");
        } catch (ApiException e) {
            assertEquals(401, e.code);
        }
        ExampleHost.server.addActivationCode("RZ-2");
        ExampleHost.call("activateGuest", code("RZ-2"));
        // With the server stopped, logout still ends without error and clears the token, so the
        // local wipe doesn't depend on reaching it.
        ExampleHost.server.stop();
        reply = ExampleHost.call("logout", null);
        assertTrue(reply.done && reply.error == null);
        assertFalse(stored().has("token"));
        ExampleHost.server.start();
    }

    @Test
    public void resetLocalWipesSettingsAndKey() throws Exception {
        ExampleHost.start();
        activate();
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        // An AES entry under the app's alias lets the test see resetLocal delete it alongside
        // settings and stored state.
        keys.setKeyEntry("renrazo.private.v1", new SecretKeySpec(new byte[16], "AES"), null, null);
        ExampleHost.call("preferences", Collections.singletonMap("theme", "dark"));
        assertNull(ExampleHost.call("resetLocal", null).error);
        assertTrue(count("signedOut") > 0);
        assertEquals(0, stored().length());
        assertFalse(keys.containsAlias("renrazo.private.v1"));
    }
}
