/*
 * Hands each installer result broadcast to UpdateUtils.onInstallResult on a new thread, and
 * goAsync keeps the broadcast open until that call returns or throws.
 */
package com.renrazo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.UpdateUtils;

/** Receives the PackageInstaller result of a committed update session. */
public final class UpdateInstallReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The result handling reads the store and the installer, so it runs off the main thread.
        final PendingResult pending = goAsync();
        // The application context stays valid after onReceive returns, which happens before the
        // thread finishes.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                UpdateUtils.onInstallResult(app, intent);
            } finally {
                // Done in finally, so the broadcast is released even when result handling throws.
                pending.finish();
            }
        }, "update-install").start();
    }
}
