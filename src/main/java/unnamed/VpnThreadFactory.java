/*
 * Makes a new unstarted thread whose name is chosen by kind: 0, 1 and 2 each have their own name,
 * and every other value, including negatives, gets the deadline name.
 */
package unnamed;

import com.renrazo.android.RenraZoVpnService;

import java.util.concurrent.ThreadFactory;

public final class VpnThreadFactory implements ThreadFactory {

    public final int kind;

    public VpnThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (kind)
        {
            case 0: {
                return new Thread(r, "skylark-tunnel");
            }
            case 1:
                return new Thread(r, "skylark-network");
            case 2:
                return new Thread(r, "skylark-network-close");
            default:
                return new Thread(r, "skylark-network-deadline");
        }
    }

}
