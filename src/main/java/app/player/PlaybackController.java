/*
 * Handles media session commands for a radio player: play, pause, stop, seek and skip through a
 * station list kept in PlaybackPrefs, plus audio focus changes. onPlay() requests focus, makes the
 * MediaPlayer once, and either resumes it through play() or calls prepare(), which sets the source
 * and prepares asynchronously; PreparedListener then marks it prepared and calls play(). Each
 * state change goes through updateState(), which publishes the session state and, for playing or
 * paused, builds a media notification and puts the service in the foreground. onStop() and
 * CompletionListener both abandon focus and end the service.
 */
package app.player;

import jalnetix.quranradio.R;
import jalnetix.quranradio.pojo.RadioDataModel;
import jalnetix.quranradio.services.MediaPlaybackService;
import jalnetix.quranradio.ui.player.PlayerActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import app.radio.utils.PlaybackPrefs;

import java.io.IOException;
import java.util.ArrayList;

public class PlaybackController extends MediaSessionCompat.Callback implements AudioManager.OnAudioFocusChangeListener {
    public final Context context;
    public final MediaSessionCompat session;
    /**
     * Set only in onPlay(); onStop() and CompletionListener use it, so they rely on onPlay()
     * having run first.
     */
    public AudioManager audioManager;
    /**
     * Built and requested only above SDK O and stays null below it; it is only passed on within
     * that same SDK range.
     */
    public AudioFocusRequest focusRequest;
    /**
     * Created once by onPlay() and reused for every station; prepare() resets it before each new
     * source.
     */
    public MediaPlayer player;
    /**
     * Cast to MediaPlaybackService wherever it is used, so the object assigned must be one, or the
     * cast throws ClassCastException.
     */
    public ServiceHandle service;
    public ArrayList<RadioDataModel> playlist = new ArrayList<>();
    /**
     * Position in playlist; loadPlaylist() replaces it with the stored index on every call, so a
     * change survives only after prefs.setCurrentIndex().
     */
    public int index;
    public PlaybackPrefs prefs;
    /**
     * Set when a transient focus loss pauses playback, so a later focus gain resumes only what
     * focus took away, not a pause the user chose.
     */
    public boolean pausedByFocus = false;
    /**
     * False from prepare() until PreparedListener fires; onPlay() resumes instead of reloading
     * only while it is true.
     */
    public boolean prepared = false;

    /**
     * Bound to the main looper, so the sleep timer and its Toast run on the main thread whatever
     * thread arms it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sleep timer: stops everything via onStop() and tells the user. It also clears any other pending
     * copy of itself. Only play() arms it.
     */
    public final Runnable sleepTimer = new Runnable() {
        @Override
        public void run() {
            onStop();
            Toast.makeText(context, context.getString(R.string.change_time), Toast.LENGTH_LONG).show();
            handler.removeCallbacks(sleepTimer);
        }
    };

    public PlaybackController(Context context, MediaSessionCompat session) {
        this.context = context;
        this.session = session;
    }

    @Override
    public void onPause() {
        // Pauses and publishes PAUSED only for a playing player; stopForeground(false) runs in
        // every case and leaves the notification shown.
        if (player != null && player.isPlaying()) {
            player.pause();
            updateState(PlaybackStateCompat.STATE_PAUSED);
        }
        ((MediaPlaybackService) service).stopForeground(false);
    }

    /**
     * Requests focus, creates the player on first use, then resumes or reloads. onSkipToNext(),
     * onSkipToPrevious() and a focus regain all call it again, so every step must tolerate repeats.
     */
    @Override
    public void onPlay() {
        // Fetched again on each call; onStop() and CompletionListener use this same instance to
        // abandon focus.
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // The legacy request is always made. Above SDK O a second request through a focus-request
        // object follows, and onStop() abandons both.
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(false)
                            .setOnAudioFocusChangeListener(this)
                            .setAudioAttributes(
                                    new AudioAttributes.Builder()
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                            .build()
                            ).build();
            audioManager.requestAudioFocus(focusRequest);
        }
        // An active session is needed for media buttons and controllers to reach these callbacks.
        session.setActive(true);

        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new CompletionListener(this));
        }

        // Resume the prepared stream when it is still the selected one, otherwise load it again
        if (prepared && session.getController().getMetadata() != null
                && getCurrentUrl().equals(session.getController().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
                && (session.getController().getPlaybackState() == null || session.getController().getPlaybackState().getState() != PlaybackStateCompat.STATE_STOPPED)) {
            // Example: after onPause() the state is PAUSED and the stored URI matches, so this
            // resumes; after onSkipToNext() the stored URI is the old station's, so prepare()
            // runs.
            play();
        } else {
            prepare();
        }
    }

    @Override
    public void onSeekTo(long position) {
        if (this.player != null) {
            // The long position is cast to int, so values above Integer.MAX_VALUE milliseconds
            // wrap.
            this.player.seekTo((int) position);
            PlaybackStateCompat playbackState = session.getController().getPlaybackState();
            // Republishes the current state so the session's position is refreshed; with no state
            // yet, PAUSED is used.
            this.updateState(playbackState == null ? PlaybackStateCompat.STATE_PAUSED : playbackState.getState());
        }
    }

    @Override
    public void onSkipToNext() {
        // Wraps from the last entry to 0, e.g. size 5, index 4 gives 0. The index must be saved
        // before onPlay(), because getCurrentUrl() re-reads it from prefs. prefs and playlist are
        // only set by loadPlaylist(), so onPlay() must have run once.
        this.index = index == playlist.size() - 1 ? 0 : index + 1;
        prefs.setCurrentIndex(index);
        onPlay();
    }

    @Override
    public void onSkipToPrevious() {
        // Wraps the other way, e.g. size 5, index 0 gives 4; the index is saved before onPlay()
        // for the same reason as in onSkipToNext().
        this.index = index == 0 ? playlist.size() - 1 : index - 1;
        prefs.setCurrentIndex(index);
        onPlay();
    }

    @Override
    public void onStop() {
        audioManager.abandonAudioFocus(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        }
        session.setActive(false);
        // Cancels a pending sleep timer so it cannot fire onStop() again after the service has
        // stopped.
        handler.removeCallbacks(sleepTimer);
        // Only a playing player is stopped and reported STOPPED; a paused one keeps its state, yet
        // the service below is stopped either way.
        if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
            this.updateState(PlaybackStateCompat.STATE_STOPPED);
        }
        Service playbackService = (MediaPlaybackService) this.service;
        playbackService.stopSelf();
        playbackService.stopForeground(true);
    }

    @Override
    public void onAudioFocusChange(int focusState) {
        switch (focusState) {
            // Ducking lowers both channels to 10% volume instead of pausing; AUDIOFOCUS_GAIN
            // restores 1.0.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player.isPlaying())
                    player.setVolume(0.1f, 0.1f);
                break;
            // Permanent loss calls onStop() without setting pausedByFocus, so a later gain does
            // not resume.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player.isPlaying())
                    onStop();
                break;
            // Temporary loss pauses and sets pausedByFocus so that AUDIOFOCUS_GAIN can resume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player.isPlaying()) {
                    pausedByFocus = true;
                    onPause();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocus) {
                    // onPlay() requests focus again before resuming.
                    onPlay();
                    // Cleared after onPlay() so one gain resumes only once.
                    pausedByFocus = false;
                }
                if (player.isPlaying())
                    player.setVolume(1.0f, 1.0f);
                break;
        }
    }

    /**
     * Reloads list and index from prefs first, so the URL matches the stored index rather than an
     * unsaved change to index; an empty list or an out-of-range stored index makes get() throw
     * IndexOutOfBoundsException.
     */
    public final String getCurrentUrl() {
        loadPlaylist();
        return playlist.get(index).getUrl();
    }

    /**
     * Makes a new PlaybackPrefs on each call and replaces prefs, playlist and index; every
     * getCurrentUrl() goes through here.
     */
    public final void loadPlaylist() {
        prefs = new PlaybackPrefs(context);
        this.playlist = prefs.getStations();
        this.index = prefs.getCurrentIndex();
    }

    /**
     * Does nothing until onPlay() has created the player. Metadata is still published when
     * prepareAsync throws; a setDataSource failure is shown to the user and publishes nothing.
     */
    public final void prepare() {
        if (this.player != null) {
            // A fresh PreparedListener is attached before each prepare, so onPrepared() sets
            // prepared and starts playback.
            this.player.setOnPreparedListener(new PreparedListener(this));
            // reset() returns the player to the idle state so a new data source can be set,
            // whatever the previous state.
            this.player.reset();
            // Cleared so that onPlay() reloads rather than resumes until the new stream is ready.
            this.prepared = false;
            try {
                this.player.setDataSource(context, Uri.parse(getCurrentUrl()));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.stream_error), Toast.LENGTH_LONG).show();
                // Returning here skips prepareAsync and the metadata, so the session keeps the
                // previous station's title and URI.
                return;
            }
            try {
                // Asynchronous, so prepare() returns at once and playback starts from
                // PreparedListener.
                this.player.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            loadPlaylist();
            // Title is the name of the station at the stored index.
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, playlist.get(index).getName());
            // onPlay() compares this stored URI with the current URL to choose between resuming and
            // reloading.
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, getCurrentUrl());
            session.setMetadata(metadataBuilder.build());
        }
    }

    public final void play() {
        // Does nothing when already playing, so repeated calls neither restart the stream nor
        // re-arm the timer.
        if (this.player != null && !this.player.isPlaying()) {
            this.player.start();
            this.updateState(PlaybackStateCompat.STATE_PLAYING);
            // A sleep time of 0 means no timer, and none is armed for the "RECORDINGS" list type.
            // Removing first keeps one pending timer, e.g. a value of 1800000 ms re-armed on
            // resume counts thirty minutes from that resume.
            if (prefs.getSleepTime() != 0 && !prefs.getListType().equals("RECORDINGS")) {
                handler.removeCallbacks(sleepTimer);
                handler.postDelayed(sleepTimer, prefs.getSleepTime());
            }
        }
    }

    public final void updateState(int state) {
        // -1 stands for no position when no player exists yet.
        long pos = player == null ? -1 : player.getCurrentPosition();
        ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
        long updateTime = SystemClock.elapsedRealtime();
        // 639: stop, pause, play, rewind, skip previous, skip next, fast forward, play/pause
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder().setState(state, pos, 1.0f, updateTime)
                .setActions(639L).build();
        session.setPlaybackState(playbackState);

        // Only PAUSED and PLAYING build a notification; STOPPED and other states just publish the
        // session state.
        if (state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_PLAYING) {
            MediaPlaybackService playbackService = (MediaPlaybackService) service;
            // No notification is built until prepare() has published metadata, because the
            // notification text comes from it.
            if (playbackService.mediaSession.getController().getMetadata() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager =
                            (NotificationManager) playbackService.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The channel is made once and reused; on O and above a notification needs a
                    // channel to show.
                    if (notificationManager.getNotificationChannel("player_channel") == null) {
                        notificationManager.createNotificationChannel(
                                new NotificationChannel("player_channel", "player", NotificationManager.IMPORTANCE_HIGH));
                    }
                }
                Bitmap largeIcon = BitmapFactory.decodeResource(playbackService.getResources(), R.drawable.largeicon);
                Intent openPlayer = new Intent(playbackService, PlayerActivity.class);
                openPlayer.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_CANCEL_CURRENT replaces the previous pending intent each time the
                // notification is rebuilt; SINGLE_TOP reuses a PlayerActivity already on top.
                PendingIntent contentIntent = PendingIntent.getActivity(playbackService, 0, openPlayer,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                int toggleIcon;
                PendingIntent toggleIntent;
                // Reads the state just set at the top of this method, so PLAYING gets a pause
                // button sending ACTION_PAUSE (2) and any other state a play button sending
                // ACTION_PLAY (4).
                if (playbackService.mediaSession.getController().getPlaybackState() != null
                        && playbackService.mediaSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                    toggleIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService, 2L);
                    toggleIcon = android.R.drawable.ic_media_pause;
                } else {
                    toggleIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService, 4L);
                    toggleIcon = android.R.drawable.ic_media_play;
                }

                MediaDescriptionCompat description = playbackService.mediaSession.getController().getMetadata().getDescription();

                NotificationCompat.Builder builder = new NotificationCompat.Builder(playbackService.getApplicationContext(), "player_channel");
                androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
                mediaStyle.setMediaSession(playbackService.mediaSession.getSessionToken());
                // Indices 0, 1 and 2 are the back, toggle and next actions, in the order they are
                // added below.
                mediaStyle.setShowActionsInCompactView(0, 1, 2);
                // 1 is ACTION_STOP, sent by the cancel button and also by dismissing the
                // notification through the delete intent below.
                mediaStyle.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), 1L));
                builder.setStyle(mediaStyle);
                builder.setShowWhen(false);
                builder.setOnlyAlertOnce(true);
                builder.setSmallIcon(R.drawable.smallicon);
                // The builder caps the text at 5120 characters.
                builder.setContentText(description.getSubtitle());
                builder.setContentIntent(contentIntent);
                // Scaled only below SDK O_MR1. Example: a 512x256 icon with 128x128 limits gives
                // scale min(0.25, 0.5) = 0.25, so 128x64; Math.max(1, ...) keeps a zero dimension
                // from dividing by zero.
                if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    // Shrink the large icon to the maximum notification size
                    Resources resources = playbackService.getResources();
                    int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                    int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                    if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                        double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                                (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                        largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                                (int) Math.ceil(largeIcon.getHeight() * scale), true);
                    }
                }
                builder.setLargeIcon(largeIcon);
                builder.setDeleteIntent(
                        MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), 1L));
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                // 16 is ACTION_SKIP_TO_PREVIOUS and 32 below is ACTION_SKIP_TO_NEXT, delivered to
                // the session through MediaButtonReceiver.
                builder.addAction(android.R.drawable.ic_media_previous, "back",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService, 16L));
                builder.addAction(toggleIcon, "pause", toggleIntent);
                builder.addAction(android.R.drawable.ic_media_next, "next",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService, 32L));

                // build() carries the compact action indices and the session token over to the
                // platform MediaStyle.
                Notification builtNotification = builder.build();

                // On O and above startForegroundService() requires startForeground() soon after,
                // which the following lines do.
                Intent serviceIntent = new Intent(playbackService, MediaPlaybackService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    playbackService.startForegroundService(serviceIntent);
                } else {
                    playbackService.startService(serviceIntent);
                }
                // Id 1 is reused, so each call replaces the same notification rather than adding
                // another.
                playbackService.startForeground(1, builtNotification);
            }
        }
    }

    /**
     * Has no members; it serves only as the declared type of the service field.
     */
    public interface ServiceHandle {
    }
}
