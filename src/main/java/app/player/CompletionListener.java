/*
 * When the media player reaches the end of a stream, reports STOPPED through the owning
 * controller, gives up audio focus (above SDK O also through the stored focus request), and ends
 * the playback service.
 */
package app.player;

import jalnetix.quranradio.services.MediaPlaybackService;

import android.app.Service;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final PlaybackController owner;

    public CompletionListener(PlaybackController controller) {
        this.owner = controller;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.owner.updateState(PlaybackStateCompat.STATE_STOPPED);
        this.owner.audioManager.abandonAudioFocus(this.owner);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            this.owner.audioManager.abandonAudioFocusRequest(this.owner.focusRequest);

        // owner.service must hold a MediaPlaybackService for this cast to succeed;
        // stopForeground(true) also removes the notification.
        Service service = (MediaPlaybackService) this.owner.service;
        service.stopSelf();
        service.stopForeground(true);
    }
}
