/*
 * A scheduled callback that acts only if the service is still in the generation that scheduled it.
 */
package unnamed;

import com.renrazo.android.RenraZoVpnService;

/** A delayed step of one generation: mode 0 checks the tunnel, mode 1 retries the connection. */
public final class RetryTask implements Runnable {
    /**
     * Read for its generation and running state before any action.
     */
    public final RenraZoVpnService service;
    public final long generation;
    public final int mode;

    public RetryTask(RenraZoVpnService service, long generation, int mode) {
        this.service = service;
        this.generation = generation;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Teardown increments service.generation, so a task scheduled before a stop or restart
        // sees a mismatch and does nothing.
        if (generation != service.generation || !service.running) return;
        if (mode == 0) {
            service.checkTunnel();
        } else {
            // This retry is now running, so its pending handle is cleared before the reconnect.
            service.retryFuture = null;
            service.reconnect(false);
        }
    }
}
