/*
 * Exercises the inbox methods and the scheduled inbox job against messages queued on the test
 * server, comparing inboxes through a compact id list. Most tests sign in as a guest first; the
 * job tests run InboxJobService directly and read posted notifications from Robolectric's shadows.
 */
package com.renrazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import example.ExampleHost;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 16-19: inbox, inboxSnapshot, readNotice and the background inbox check. */
@RunWith(RobolectricTestRunner.class)
public final class InboxTest {
    static void signIn() throws Exception {
        ExampleHost.start();
        ExampleHost.server.addActivationCode("RZ-INBOX-1");
        assertNull(ExampleHost.call("activateGuest", Collections.singletonMap("code", "RZ-INBOX-1")).error);
    }

    /**
     * A null kind leaves the field out entirely, which the app treats as malformed.
     */
    static void message(String id, String kind) throws Exception {
        JSONObject m = new JSONObject().put("id", id).put("title", "Title " + id).put("body", "Body")
                .put("created_at", "2026-01-02T03:04:05Z");
        ExampleHost.server.addMessage(kind == null ? m : m.put("kind", kind));
    }

    static JSONObject inbox(String method, Object args) {
        ExampleHost.Reply reply = ExampleHost.call(method, args);
        assertNull(reply.error);
        // Replies arrive as Java maps; JSONObject.wrap converts them for the JSON assertions.
        return (JSONObject) JSONObject.wrap(reply.value);
    }

    /**
     * Renders each message as its id, starred when unread, space separated: m1 read and m2 unread
     * give m1 m2*.
     */
    static String ids(JSONObject inbox) throws Exception {
        StringBuilder out = new StringBuilder();
        JSONArray messages = inbox.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            out.append(m.getString("id")).append(m.getBoolean("unread") ? "* " : " ");
        }
        return out.toString().trim();
    }

    /** Starts the scheduled job in a fresh service and waits until it finishes. */
    static void runJob() {
        InboxJobService service = Robolectric.buildService(InboxJobService.class).create().get();
        // onStartJob returning true means work continues after it returns, so the test must wait
        // for jobFinished.
        assertTrue(service.onStartJob(null));
        // Polls up to 400 times at 50 ms, about 20 seconds, for jobFinished before the final
        // assertion.
        for (int i = 0; i < 400 && !shadowOf(service).getIsJobFinished(); i++) ExampleHost.idle(50, null);
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    static NotificationManager notifications() {
        return ExampleHost.activity.getSystemService(NotificationManager.class);
    }

    @Test
    public void inboxFetchesTheFeed() throws Exception {
        signIn();
        message("m1", "service");
        // A fresh message arrives unread, counted once in unread.
        JSONObject inbox = inbox("inbox", null);
        assertEquals("m1*", ids(inbox));
        assertEquals(1, inbox.getInt("unread"));
        assertEquals("Title m1", inbox.getJSONArray("messages").getJSONObject(0).getString("title"));
    }

    @Test
    public void inboxSnapshotIsTheStoredInbox() throws Exception {
        signIn();
        message("m1", "account");
        inbox("inbox", null);
        message("m2", "account");
        JSONObject snapshot = inbox("inboxSnapshot", null);
        // The snapshot shows only what the earlier fetch stored; m2, queued afterwards, is absent.
        assertEquals("m1*", ids(snapshot));
        assertEquals(1, snapshot.getInt("unread"));
    }

    @Test
    public void readNoticeMarksOneOrAll() throws Exception {
        signIn();
        message("m1", "service");
        message("m2", "service");
        inbox("inbox", null);
        // An id marks that one message; no arguments mark every message read.
        JSONObject one = inbox("readNotice", Collections.singletonMap("id", "m1"));
        assertEquals("m1 m2*", ids(one));
        assertEquals(1, one.getInt("unread"));
        JSONObject all = inbox("readNotice", null);
        assertEquals("m1 m2", ids(all));
        assertEquals(0, all.getInt("unread"));
    }

    @Test
    public void scheduledJobAnnouncesNewMessagesAndOpensTheInbox() throws Exception {
        signIn();
        // Signing in leaves a periodic job pending that needs any network.
        JobInfo job = ExampleHost.activity.getSystemService(JobScheduler.class).getPendingJob(62872);
        assertEquals(InboxJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        message("m1", "service");
        runJob();
        // The first fetch only takes in what is there: nothing is announced.
        assertEquals(0, shadowOf(notifications()).size());
        // The second run announces m2 under notification id 62872, whose tap intent opens the
        // inbox.
        message("m2", "service");
        runJob();
        Notification posted = shadowOf(notifications()).getNotification(62872);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("com.renrazo.android.OPEN_INBOX", open.getAction());
        ExampleHost.events.clear();
        // Delivering that intent makes the activity emit openInbox first, and the snapshot now
        // holds both messages, so the job's fetches were stored.
        ExampleHost.activity.onNewIntent(open);
        ExampleHost.idle(200, null);
        assertEquals("openInbox", ExampleHost.events.get(0).getString("type"));
        assertEquals("m1* m2*", ids(inbox("inboxSnapshot", null)));
    }

    @Test
    public void malformedMessagesAreDroppedAndReadMarksSurviveARefetch() throws Exception {
        signIn();
        message("m1", "service");
        // Only service and account kinds survive: m2 without a kind and m3 with promo are dropped.
        message("m2", null);
        message("m3", "promo");
        assertEquals("m1*", ids(inbox("inbox", null)));
        inbox("readNotice", Collections.singletonMap("id", "m1"));
        message("m4", "account");
        // The refetch keeps m1's read mark and adds m4 unread, so unread counts only m4.
        JSONObject inbox = inbox("inbox", null);
        assertEquals("m1 m4*", ids(inbox));
        assertEquals(1, inbox.getInt("unread"));
    }

    @Test
    public void signedOutInboxNeedsAuthenticationAndTheJobStillFinishes() throws Exception {
        ExampleHost.start();
        message("m1", "service");
        assertEquals("authentication_required", ExampleHost.call("inbox", null).error);
        // Signed out, the job still reports finished and posts nothing.
        runJob();
        assertEquals(0, shadowOf(notifications()).size());
    }
}
