/*
 * Once asynchronous preparation finishes, marks the controller's stream as prepared, letting
 * onPlay() resume instead of reload, and starts playback.
 */
package app.player;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final PlaybackController owner;

    public PreparedListener(PlaybackController controller) {
        this.owner = controller;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
       this.owner.prepared = true;
       this.owner.play();
    }
}
