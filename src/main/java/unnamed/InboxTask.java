/*
 * Runs one of two jobs, picked by which constructor built it. Mode 0 takes the stored inbox state
 * as input and filters the feed's messages into it. It scopes the state to a SHA-256 of the token
 * and stores the cleaned feed, then writes to the Counter how many message ids are new. Mode 1
 * posts the incoming Result to the activity's main handler as a ResultDelivery. Any throwable,
 * checked or not, is rethrown unchanged.
 */
package unnamed;

import com.renrazo.android.MainActivity;

import java.time.Instant;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import java.util.Arrays;

public final class InboxTask implements Transformer {
    /**
     * 0 means sync the inbox feed into the state object; any other value delivers a result to the
     * activity.
     */
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final String token;

    public InboxTask(MainActivity owner, ChannelResult payload, String token) {
        mode = 1;
        this.owner = owner;
        this.payload = payload;
        this.token = token;
    }

    @Override
    public final Object transform(final Object o) {
        try {
            switch (mode) {
                case 0: {
                    final Counter counter = (Counter) this.owner;
                    final JSONObject feed = (JSONObject) this.payload;
                    final JSONObject jsonObject2 = (JSONObject) o;
                    jsonObject2.getClass();
                    // The state's token must equal this task's token; otherwise
                    // Errors.requireFailed is called.
                    if (Checks.areEqual(jsonObject2.optString("token"), this.token)) {
                        if (Checks.areEqual(jsonObject2.optString("token"), this.token)) {
                            final String sha256Hex = InboxUtils.sha256Hex(this.token);
                            // stored inbox data belongs to another token: drop it
                            if (!Checks.areEqual(jsonObject2.optString("inbox_scope"), sha256Hex)) {
                                InboxUtils.removeInboxKeys(jsonObject2);
                            }
                            // Read before inbox_initialized is set to true below, so on the first
                            // run this is false.
                            final boolean optBoolean = jsonObject2.optBoolean("inbox_initialized");
                            // Snapshot of already notified ids, taken before inbox_notified is
                            // overwritten.
                            final Set notified = CollectionsKt.toSet(InboxUtils.getStringList("inbox_notified", jsonObject2));
                            final JSONArray jsonArray2 = new JSONArray();
                            JSONArray jsonArray3;
                            // A missing or non-array messages field is treated as an empty list.
                            if ((jsonArray3 = feed.optJSONArray("messages")) == null) {
                                jsonArray3 = new JSONArray();
                            }
                            // Ids already accepted, so only the first message with a given id is
                            // kept.
                            final Set set = new LinkedHashSet<>();
                            int count = 0;
                            // Only the first 25 entries are examined, including invalid ones, so
                            // at most 25 messages survive.
                            for (int min = Math.min(jsonArray3.length(), 25), i = 0; i < min; ++i) {
                                final JSONObject message = jsonArray3.optJSONObject(i);
                                if (message != null) {
                                    final List keys = Arrays.asList(new String[] { "id", "title", "body", "kind", "created_at" });
                                    allStrings: {
                                        // The do-while runs until a key's value is not a String;
                                        // if all five are Strings, the break skips the continue.
                                        if (!keys.isEmpty()) {
                                            final Iterator iterator = keys.iterator();
                                            do {
                                                if (!iterator.hasNext()) {
                                                    break allStrings;
                                                }
                                            } while (message.opt((String) iterator.next()) instanceof String);
                                            // skip messages with a missing or non-string field
                                            continue;
                                        }
                                    }
                                    final String id = message.optString("id");
                                    final String title = message.optString("title");
                                    final String body = message.optString("body");
                                    final String kind = message.optString("kind");
                                    final String createdAt = message.optString("created_at");
                                    id.getClass();
                                    // Ids are 1 to 160 characters of letters, digits and the
                                    // characters colon, dot, underscore, plus and hyphen.
                                    final Pattern pattern = Pattern.compile("[A-Za-z0-9:._+\\-]{1,160}");
                                    // The pattern is checked first, so an id that fails it is
                                    // never added to the seen set.
                                    if (pattern.matcher(id).matches() && set.add(id)) {
                                        title.getClass();
                                        // Title must be non-blank and at most 120 chars, body at
                                        // most 300, and kind exactly account or service.
                                        if (!StringUtils.isBlank(title) && (title.length() <= 120 && body.length() <= 300
                                                && Arrays.asList(new String[] { "account", "service" }).contains(kind))) {
                                            Object parsed;
                                            try {
                                                // created_at must parse as an ISO-8601 instant; a
                                                // parse error becomes a Failure and the message is
                                                // dropped.
                                                parsed = Instant.parse(createdAt);
                                            } catch (Throwable e) {
                                                parsed = new Failure(e);
                                            }
                                            if (!(parsed instanceof Failure)) {
                                                // The original created_at string is stored, not the
                                                // parsed Instant.
                                                jsonArray2.put(new JSONObject().put("id", id).put("title", title)
                                                        .put("body", body).put("kind", kind).put("created_at", createdAt));
                                            }
                                        }
                                    }
                                }
                            }
                            final JSONObject release = feed.optJSONObject("release");
                            Object y;
                            if (release != null) {
                                // A present release object is normalized through ReleaseParser; an
                                // absent one becomes JSON null below.
                                y = ReleaseParser.parseRelease(release).toJson();
                            }
                            else {
                                y = null;
                            }
                            final JSONObject put2 = new JSONObject().put("messages", jsonArray2)
                                    .put("release", y == null ? JSONObject.NULL : y);
                            put2.getClass();
                            // The cleaned feed is written back before the ids are read from the
                            // same state object.
                            jsonObject2.put("inbox_scope", sha256Hex).put("inbox_feed", put2.toString());
                            final List messageIds = InboxUtils.getMessageIds(jsonObject2);
                            final Set read = CollectionsKt.toSet(InboxUtils.getStringList("inbox_read", jsonObject2));
                            if (messageIds.isEmpty()) {
                                count = 0;
                            } else {
                                for (String s : (List<String>) messageIds) {
                                    // An id counts only if neither notified nor read, and, before
                                    // initialization, only if it starts with release:. With ids
                                    // release:a and m1, none notified or read and not yet
                                    // initialized, count is 1.
                                    if (!notified.contains(s) && !read.contains(s)
                                            && (optBoolean || StringUtils.startsWithText(s, "release:")) && ++count < 0) {
                                        throw new ArithmeticException("Count overflow has happened.");
                                    }
                                }
                            }
                            final int size = messageIds.size();
                            // Keeps earlier notified ids first, then the current ids without
                            // duplicates, so every current id is marked notified whether counted
                            // or not.
                            final LinkedHashSet merged = new LinkedHashSet<>(kotlin.collections.MapsKt.mapCapacity(notified.size() + size));
                            merged.addAll(notified);
                            merged.addAll(messageIds);
                            final List ids = CollectionsKt.toMutableList((java.util.Collection) CollectionsKt.toList(merged));
                            jsonObject2.put("inbox_notified", new JSONArray(ids)).put("inbox_initialized", true);
                            // The count is handed out through the shared Counter rather than the
                            // return value.
                            counter.value = count;
                            return Unit.INSTANCE;
                        }
                        Errors.requireFailed("Failed requirement.");
                    } else {
                        Errors.requireFailed("Failed requirement.");
                    }
                    return null;
                }
                default: {
                    final MainActivity activity = (MainActivity) this.owner;
                    final ChannelResult callback = (ChannelResult) this.payload;
                    final Result result = (Result) o;
                    // Posting moves the delivery onto the main handler's thread instead of running
                    // it on the caller's thread.
                    activity.mainHandler.post(new ResultDelivery(activity, result, callback, this.token));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public InboxTask(String token, Counter owner, JSONObject payload) {
        mode = 0;
        this.token = token;
        this.owner = owner;
        this.payload = payload;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
