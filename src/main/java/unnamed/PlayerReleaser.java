/*
 * When a MediaPlayer finishes playback, it is stopped, reset and released, so that player cannot
 * be played again.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PlayerReleaser implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer player) {
        player.stop();
        player.reset();
        player.release();
    }
}
