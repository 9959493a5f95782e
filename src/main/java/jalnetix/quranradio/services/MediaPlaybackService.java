/*
 * Background media browser service that owns the MediaSessionCompat and sends its transport
 * commands to a PlaybackController. onCreate builds the session and publishes its token so browser
 * clients can connect. It then installs the controller as the session callback and gives the
 * controller this service as its handle. Browsing exposes one root, empty_root_id, which
 * onLoadChildren answers with a null list.
 */
package jalnetix.quranradio.services;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import app.player.PlaybackController;

import java.util.List;

public class MediaPlaybackService extends MediaBrowserServiceCompat implements PlaybackController.ServiceHandle
{

    public MediaSessionCompat mediaSession;

    public static final String SESSION_TAG = MediaBrowserServiceCompat.class.getName();

    @Override
    public void onCreate()
    {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, SESSION_TAG);

        // Below Android O the session has to opt in to media buttons and transport controls with
        // these flags; from O on they apply by default, so the call is skipped.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        }

        MediaSessionCompat.Token sessionToken = mediaSession.getSessionToken();
        setSessionToken(sessionToken);

        PlaybackController playbackController = new PlaybackController(this, mediaSession);
        playbackController.service = this;
        mediaSession.setCallback(playbackController, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
        // Removing the app from recents sends stop through the session's own transport controls,
        // so the PlaybackController callback handles the stop like any other command.
        mediaSession.getController().getTransportControls().stop();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints)
    {
        return new BrowserRoot("empty_root_id", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result)
    {
        if(parentId.equals("empty_root_id"))
        {
            result.sendResult(null);
        }
    }
}
