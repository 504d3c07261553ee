/*
 * Edits a JSON state object in place, choosing the edit by mode: 0 clears inbox messages for a
 * matching token, 1 and 2 update the app_update entry, 3 revokes account access and drops
 * connection data, 4 sets the language, and any other mode marks inbox ids read. Nested inbox and
 * account data are stored as JSON strings, so those edits parse, change and write them back.
 * transform always returns Unit.INSTANCE and rethrows any failure unchecked.
 */
package unnamed;

import com.renrazo.android.RenraZoVpnService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/** Applies one of several edits, selected by mode, to the stored state JSON. */
public final class UpdateStateChange implements Transformer {

    public final String argument;
    public final int mode;

    /**
     * The service parameter is not stored; this constructor always selects mode 3.
     */
    public UpdateStateChange(RenraZoVpnService service, String argument) {
        mode = 3;
        this.argument = argument;
    }

    @Override
    public final Object transform(Object value) {
        try {
            switch (mode) {
                case 0: {
                    JSONObject store = (JSONObject) value;
                    // getClass() throws NullPointerException when value is null, before any edit
                    // is made.
                    store.getClass();
                    // The inbox is cleared only when Checks.areEqual accepts the stored token and
                    // argument.
                    if (Checks.areEqual(store.optString("token"), argument)) {
                        Object inboxResult;
                        try {
                            inboxResult = new JSONObject(store.optString("inbox_feed"));
                        } catch (Throwable throwable) {
                            // If inbox_feed is absent or not valid JSON, parsing fails and the
                            // store is left as it was.
                            inboxResult = new Failure(throwable);
                        }
                        JSONObject inboxJson = (JSONObject) (!(inboxResult instanceof Failure) ? inboxResult : null);
                        // Replaces the messages array with an empty one and writes the feed back
                        // as a string.
                        if (inboxJson != null) store.put("inbox_feed", inboxJson.put("messages", new JSONArray()).toString());
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    JSONObject json = (JSONObject) value;
                    json.getClass();
                    JSONObject upd = json.optJSONObject("app_update");
                    // When app_update is missing, mode 1 changes nothing.
                    if (upd != null) upd.put("state", argument);
                    return Unit.INSTANCE;
                }
                case 2: {
                    JSONObject js = (JSONObject) value;
                    js.getClass();
                    JSONObject upd = js.optJSONObject("app_update");
                    if (upd != null) {
                         // JSONObject.put returns the same object, so error is written into
                         // app_update next to state "failed".
                         JSONObject state = upd.put("state", "failed");
                         if (state != null) state.put("error", argument);
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    JSONObject jobj = (JSONObject) value;
                    jobj.getClass();
                    // connection and verified_at are removed even if account cannot be parsed.
                    jobj.remove("connection");
                    jobj.remove("verified_at");
                    Object accountResult;
                    try {
                        accountResult = new JSONObject(jobj.optString("account"));
                    } catch (Throwable throwable) {
                        accountResult = new Failure(throwable);
                    }
                    JSONObject accountObj = (JSONObject) (!(accountResult instanceof Failure) ? accountResult : null);
                    JSONObject access;
                    // access.allowed becomes false and reason holds argument; account is written
                    // back, as a string, only when it parsed.
                    if (accountObj != null && (access = accountObj.optJSONObject("access")) != null) {
                        access.put("allowed", false);
                        access.put("reason", argument);
                    }
                    if (accountObj != null) jobj.put("account", accountObj.toString());
                    return Unit.INSTANCE;
                }
                case 4: {
                    JSONObject data = (JSONObject) value;
                    data.getClass();
                    data.put("language", argument);
                    return Unit.INSTANCE;
                }
                default: {
                    JSONObject jsonObject = (JSONObject) value;
                    jsonObject.getClass();
                    String notificationType = argument;

                    List allIds = InboxUtils.getMessageIds(jsonObject);
                    List validAllIds;
                    // A null argument marks every message id read; otherwise only ids
                    // Checks.areEqual accepts.
                    if (notificationType == null) {
                        validAllIds = allIds;
                    } else {
                        List matchingIds = new ArrayList();
                        for (Object id : allIds) {
                            if (Checks.areEqual((String) id, notificationType)) matchingIds.add(id);
                        }
                        validAllIds = matchingIds;
                    }

                    Collection existing = InboxUtils.getStringList("inbox_read", jsonObject);
                    int capacity = existing.size() + validAllIds.size();
                    ArrayList merged = new ArrayList(capacity);
                    merged.addAll(existing);
                    merged.addAll(validAllIds);
                    // LinkedHashSet drops duplicates while keeping first-seen order: already read
                    // ["a"] plus new ["a","b"] yields ["a","b"].
                    List uniqueIds = CollectionsKt.toMutableList((Collection) CollectionsKt.toList(new LinkedHashSet(merged)));
                    jsonObject.put("inbox_read", new JSONArray((Collection) uniqueIds));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // constructor
    public UpdateStateChange(String str, int mode) {
        // Stores the mode directly; values outside 0 to 4 fall to the read-marking branch.
        this.mode = mode;
        argument = str;
    }

    // rethrows checked JSON exceptions unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets any throwable escape without wrapping; the declared
        // RuntimeException return lets callers write throw rethrow(...) so the compiler sees the
        // branch end.
        throw (T) thrown;
    }

}
