/*
 * Runs one of four state changes picked by mode, casting context, payload and input to the types
 * that mode needs, so a wrong pairing fails with ClassCastException. downloadId is the download id
 * in mode 0 and a generation value in the other modes. The token-store branch and mode 2 compare
 * it with the activity's requestCounter and stop with checkFailed when they differ. Any Throwable,
 * checked ones included, leaves transform unchanged through rethrow.
 */
package unnamed;

import com.renrazo.android.RenraZoVpnService;
import com.renrazo.android.MainActivity;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;
import kotlin.Unit;

/**
 * One Transformer whose behaviour depends on mode: 0 records a started download, 1 enqueues a
 * ServiceTask, 2 activates a guest account, and any other value stores a new token. context and
 * payload are cast differently in each mode.
 */
public final class UpdateAction implements Transformer
{
    public final Object context;
    public final int mode;
    public final Object payload;
    public final long downloadId;
    /**
     * Mode 1: generation and argument are handed later to the ServiceTask built in transform.
     */
    public UpdateAction(RenraZoVpnService context, long generation, String argument)
    {
        this.mode = 1;
        this.context = context;
        this.downloadId = generation;
        this.payload = argument;
    }

    @Override
    public final Object transform(Object input)
    {
        try
        {
            long id = downloadId;
            switch (mode)
            {
                // Any mode other than 0, 1 and 2: input is a state JSONObject edited in place.
                // After the generation check, the branch drops the inbox keys and the account,
                // connection, verification and PKCE fields, then stores access_token from the
                // context JSONObject under "token".
                default:
                {
                    final MainActivity activity = (MainActivity) payload;
                    JSONObject result = (JSONObject) context;
                    JSONObject localJSONObject2 = (JSONObject) input;
                    localJSONObject2.getClass();
                    if (activity.requestCounter.get() != this.downloadId)
                    {
                        Errors.checkFailed("Check failed.");
                        return null;
                    } else {
                        InboxUtils.removeInboxKeys(localJSONObject2);
                        localJSONObject2.put("token", result.getString("access_token"));
                        localJSONObject2.remove("account");
                        localJSONObject2.remove("connection");
                        localJSONObject2.remove("verified_at");
                        localJSONObject2.remove("pkce_verifier");
                        localJSONObject2.remove("pkce_state");
                        localJSONObject2.remove("pkce_time");
                        return Unit.INSTANCE;
                    }
                }

                case 2: {
                    String activationCode = (String) payload;
                    final MainActivity activity = (MainActivity) this.context;
                    final TaskContext context = (TaskContext) input;
                    context.getClass();
                    JSONObject request = new JSONObject();
                    request.put("activation_code", activationCode);
                    // checkActive is called after the request returns and before any check or
                    // state change below.
                    JSONObject jsonObject = ApiClient.request("/mobile/v1/activation/", null, request, null, context, 10);
                    context.checkActive();
                    if (activity.requestCounter.get() != this.downloadId)
                    {
                        Errors.checkFailed("Check failed.");
                        return null;
                    }
                    final String accessToken = jsonObject.getString("access_token");
                    // The access token must match the fixed pattern and the account type must be
                    // "guest"; either failure goes to requireFailed and returns null before any
                    // state is touched.
                    if (!Pattern.compile("cm1\\.[a-z0-9]{32}\\.[A-Za-z0-9_-]{43}").matcher(accessToken).matches())
                    {
                        Errors.requireFailed("Failed requirement.");
                        return null;
                    }
                    final JSONObject account = jsonObject.getJSONObject("account");
                    if (!Checks.areEqual(account.optString("account_type"), "guest"))
                    {
                        Errors.requireFailed("Failed requirement.");
                        return null;
                    }
                    // On success the pending update is cleared, the store is updated with an
                    // AccountListener, a runnable is posted to the main handler, and listeners get
                    // a signedIn event; the account JSON, converted by jsonToJava, is returned.
                    UpdateUtils.clearUpdate(activity);
                    SettingsStore store = activity.store;
                    if (store == null)
                    {
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    store.update(new AccountListener(activity, id, accessToken, account, 0));
                    activity.mainHandler.post((new ActivityRunnable(activity, 0)));
                    Map<String, String> signedIn = Collections.singletonMap("type", "signedIn");
                    signedIn.getClass();
                    VpnState.notifyListeners(signedIn);
                    return MainActivity.jsonToJava(account);
                }

                case 1:
                {
                    // Mode 1 does no work itself; it wraps the generation, service, argument and
                    // the input Result in a ServiceTask and enqueues it.
                    RenraZoVpnService service = (RenraZoVpnService) context;
                    final String argument = (String) payload;
                    final Result result = (Result) input;
                    ServiceTask task = new ServiceTask(downloadId, service, argument, result);
                    service.enqueue(task);
                    return Unit.INSTANCE;
                }

                case 0:
                {
                    UpdateRelease release = (UpdateRelease) context;
                    String token = (String) payload;
                    JSONObject state = (JSONObject) input;
                    state.getClass();
                    // The download is recorded only if the state's token still equals the token
                    // held in payload; a different token goes to checkFailed. Example entry:
                    // download_id 42, the release JSON, state "downloading", and started_at set to
                    // the current millis.
                    if (Checks.areEqual(state.optString("token"), token))
                    {
                        state.put("app_update", (new JSONObject()).put("download_id", id).put("release", release.toJson()).put("state", "downloading").put("started_at", System.currentTimeMillis()));
                        return Unit.INSTANCE;
                    }
                    else
                    {
                        Errors.checkFailed("Check failed.");
                        return null;
                    }
                }
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }

    /**
     * The first argument becomes payload and the third becomes context, which is the reverse of
     * the field order.
     */
    public UpdateAction(Object payload, long downloadIdOrGeneration, Object context, int mode)
    {
        // mode is taken as given, so any value other than 0, 1 and 2 selects the token-store
        // branch.
        this.mode = mode;
        this.payload = payload;
        this.downloadId = downloadIdOrGeneration;
        this.context = context;
    }

    public UpdateAction(String activationCode, MainActivity activity, long generation)
    {
        this.mode = 2;
        this.payload = activationCode;
        this.context = activity;
        this.downloadId = generation;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
