/*
 * Has two uses, chosen by mode. Mode 0 receives a probe Result as input and queues it on the
 * service as a VpnConnectedCallback for generation value. Mode 1 runs as a store edit and writes
 * the connection, the time it was verified and its account.
 */
package unnamed;

import com.renrazo.android.RenraZoVpnService;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode 1 stores a verified connection (first) and its time; mode 0 is the tunnel probe's
 * callback, handing the Result to the service (first) for generation value.
 */
public final class StoreTask implements Transformer {
    /**
     * The service in mode 0; the connection JSONObject in mode 1.
     */
    public final Object first;
    /**
     * The generation in mode 0; the verification time in mode 1.
     */
    public final long value;
    public final int mode;

    public StoreTask(Object first, long value, int mode) {
        this.first = first;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public final Object transform(Object input) {
        if (mode == 0) {
            RenraZoVpnService service = (RenraZoVpnService) first;
            // Posts the result instead of handling it here; the callback carries the generation so
            // the service can check it.
            service.enqueue(new VpnConnectedCallback(value, service, (Result) input));
            return Unit.INSTANCE;
        }
        JSONObject connection = (JSONObject) first;
        try {
            // account is kept as a string, the form every reader of it expects.
            ((JSONObject) input).put("connection", connection.toString()).put("verified_at", value)
                    .put("account", connection.getJSONObject("account").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Unit.INSTANCE;
    }
}
