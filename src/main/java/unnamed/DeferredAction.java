/*
 * Packs two deferred jobs into one Function0 chosen by mode. Mode 0 removes a network from the VPN
 * service's tracked networks and has the service recompute. Any other mode checks a settings
 * call's theme and language and writes them to the activity's settings store. first and second
 * hold the objects each mode needs and are cast only when used.
 */
package unnamed;

import android.net.Network;

import com.renrazo.android.RenraZoVpnService;
import com.renrazo.android.MainActivity;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import java.util.Arrays;

/** Runs one of two deferred actions, selected by mode. */
public final class DeferredAction implements Function0 {

    public final Object first;
    public final Object second;
    public final int mode;

	public DeferredAction(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // Mode 0 drops a lost network and recomputes; any other mode validates and applies theme
        // and language.
        switch (mode) {
            case 0: {
                RenraZoVpnService service = (RenraZoVpnService) first;
                // Mode 0 needs a service and a network; other types throw ClassCastException.
                // Removing a network that is not tracked leaves the map unchanged, but
                // onNetworkChanged still runs.
                Network nw = (Network) second;
                ((LinkedHashMap) service.networkTracker.networks).remove(nw);
                service.onNetworkChanged();
                return Unit.INSTANCE;
            }
            default: {
                ChannelCall args = (ChannelCall) first;
                MainActivity activity = (MainActivity) second;
                // These casts throw ClassCastException when an argument is present but not a
                // String.
                String theme = (String)(args.argument("theme"));
                String language = (String)(args.argument("language"));
                // A null theme or language passes. Only a non-null value outside its list stops
                // the update, and that throws IllegalArgumentException.
                if (theme != null && !Arrays.asList(new String[]{"light", "dark", "system"}).contains(theme)) Errors.requireFailed("Failed requirement.");
                else if (language != null && !Arrays.asList(new String[]{"en", "zh", "fa", "ar"}).contains(language)) Errors.requireFailed("Failed requirement.");
                else {
                    SettingsStore store = activity.store;
                    if (store == null) {
                        // throw null ends this branch if throwUninitialized returns.
                        Checks.throwUninitialized("store");
                        throw null;
                    }
                    // Both values go into one SettingsUpdate, nulls included.
                    store.update(new SettingsUpdate(1, theme, language));
                }
                // This branch returns null, not Unit.
                return null;
            }
        }
    }

}
