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

import androidx.media.session.MediaButtonReceiver;

import app.radio.data.PlaybackPrefs;

import c.h.c.h;
import c.h.c.i;
import c.h.c.j;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Session callback that owns the MediaPlayer, the playlist position and audio focus. It rebuilds
 * the foreground notification on every paused or playing state. Every stop path casts service to
 * MediaPlaybackService.
 */
public class PlaybackController extends MediaSessionCompat.Callback implements AudioManager.OnAudioFocusChangeListener {
    public final Context context;
    public final MediaSessionCompat session;
    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;
    public MediaPlayer player;
    public ServiceHandle service;
    public ArrayList<RadioDataModel> playlist = new ArrayList<>();
    public int index;
    public PlaybackPrefs prefs;
    public boolean pausedByFocus = false;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sleep timer: stops everything via h() and tells the user. It also clears any other pending
     * copy of itself. Only play() arms it.
     */
    public final Runnable sleepTimer = new Runnable() {
        @Override
        public void run() {
            h();
            Toast.makeText(context, context.getString(R.string.change_time), Toast.LENGTH_LONG).show();
            handler.removeCallbacks(sleepTimer);
        }
    };

    public PlaybackController(Context context, MediaSessionCompat session) {
        this.context = context;
        this.session = session;
    }

    /**
     * Pauses only a player that is playing. Foreground status is always dropped, but false keeps
     * the notification visible.
     */
    @Override
    public void c() {
        if (player != null && player.isPlaying()) {
            player.pause();
            updateState(PlaybackStateCompat.STATE_PAUSED);
        }
        ((MediaPlaybackService) service).stopForeground(false);
    }

    /**
     * Requests focus, creates the player on first use, then resumes or reloads. f(), g() and a
     * focus regain all call it again, so every step must tolerate repeats.
     */
    @Override
    public void d() {
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // The legacy request is always made. Above SDK O a second request through a focus-request
        // object follows, and h() abandons both.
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
        session.d(true);

        // The player is created once and reused; prepare() resets it for each new stream.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new CompletionListener(this));
        }

        // Resume the prepared stream when it is still the selected one, otherwise load it again
        if (session.b.b() != null
                && getCurrentUrl().equals(session.b.b().g(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
                && (session.b.c() == null || session.b.c().b != PlaybackStateCompat.STATE_STOPPED)) {
            // Resuming skips prepare(), whose reset() would restart buffering.
            play();
        } else {
            prepare();
        }
    }

    @Override
    public void e(long position) {
        if (this.player != null) {
            this.player.seekTo((int) position);
            PlaybackStateCompat playbackState = session.b.c();
            this.updateState(playbackState == null ? 2 : playbackState.b);
        }
    }

    @Override
    public void f() {
        // Wraps from the last entry to 0, e.g. size 5, index 4 gives 0. The index must be saved
        // before d(), because getCurrentUrl() re-reads it from prefs. prefs and playlist are only
        // set by loadPlaylist(), so d() must have run once.
        this.index = index == playlist.size() - 1 ? 0 : index + 1;
        prefs.setCurrentIndex(index);
        d();
    }

    @Override
    public void g() {
        // Wraps from 0 to the last entry, e.g. size 5, index 0 gives 4.
        this.index = index == 0 ? playlist.size() - 1 : index - 1;
        prefs.setCurrentIndex(index);
        d();
    }

    @Override
    public void h() {
        audioManager.abandonAudioFocus(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        }
        session.d(false);
        // A paused player is not stopped here, so STOPPED is only published when it was playing.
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
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks to 10% volume instead of pausing; GAIN restores 1.0.
                if (player.isPlaying())
                    player.setVolume(0.1f, 0.1f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss ends playback and the service entirely.
                if (player.isPlaying())
                    h();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player.isPlaying()) {
                    // The flag marks this pause as caused by focus so GAIN resumes it. A user
                    // pause leaves it false and stays paused.
                    pausedByFocus = true;
                    c();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocus) {
                    // d() requests focus again before resuming.
                    d();
                    pausedByFocus = false;
                }
                if (player.isPlaying())
                    player.setVolume(1.0f, 1.0f);
                break;
        }
    }

    /**
     * Reloads the list and index from prefs on every call, so an unsaved change to the index field
     * is overwritten.
     */
    public final String getCurrentUrl() {
        loadPlaylist();
        return playlist.get(index).getUrl();
    }

    public final void loadPlaylist() {
        // A new prefs object each time; playlist and index are replaced wholesale.
        prefs = new PlaybackPrefs(context);
        this.playlist = prefs.getRadioList();
        this.index = prefs.getCurrentIndex();
    }

    /**
     * Does nothing until d() has created the player. Metadata is still published when
     * setDataSource or prepareAsync throws, because both exceptions are only logged.
     */
    public final void prepare() {
        if (this.player != null) {
            // The listener is set before prepareAsync, so a completed preparation always reaches
            // play().
            this.player.setOnPreparedListener(new PreparedListener(this));
            // reset() returns a reused player to idle, which setDataSource requires.
            this.player.reset();
            try {
                this.player.setDataSource(context, Uri.parse(getCurrentUrl()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                this.player.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            loadPlaylist();
            metadataBuilder.a(MediaMetadataCompat.METADATA_KEY_TITLE, playlist.get(index).getName());
            // d() compares this stored URI with the current URL to choose between resuming and
            // reloading.
            metadataBuilder.a(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, getCurrentUrl());
            session.a.c(new MediaMetadataCompat(metadataBuilder.a));
        }
    }

    /**
     * Only a player that is not playing is started. The sleep delay counts again from each start.
     */
    public final void play() {
        if (this.player != null && !this.player.isPlaying()) {
            this.player.start();
            this.updateState(3);
            // No sleep timer for the RECORDINGS category. Removing before posting keeps at most
            // one pending timer.
            if (prefs.getSleepTime() != 0 && !prefs.getCategory().equals("RECORDINGS")) {
                handler.removeCallbacks(sleepTimer);
                handler.postDelayed(sleepTimer, prefs.getSleepTime());
            }
        }
    }

    /**
     * Publishes the state with the player position (-1 without a player) at speed 1.0. For paused
     * and playing it also rebuilds the notification and keeps the service in the foreground.
     */
    public final void updateState(int state) {
        long pos = player == null ? -1 : player.getCurrentPosition();
        ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
        long updateTime = SystemClock.elapsedRealtime();
        // 639: stop, pause, play, rewind, skip previous, skip next, fast forward, play/pause
        PlaybackStateCompat playbackState = new PlaybackStateCompat(state, pos, 0L, 1.0f, 639L, 0, null,
                updateTime, customActions, -1L, null);
        session.a.h(playbackState);

        // Other states leave the notification alone; the stop paths remove it themselves.
        if (state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_PLAYING) {
            MediaPlaybackService playbackService = (MediaPlaybackService) service;
            if (playbackService.mediaSession.b.b() != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    NotificationManager notificationManager =
                            (NotificationManager) playbackService.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The channel is created on the first notification; later calls find it.
                    if (notificationManager.getNotificationChannel("player_channel") == null) {
                        notificationManager.createNotificationChannel(
                                new NotificationChannel("player_channel", "player", NotificationManager.IMPORTANCE_HIGH));
                    }
                }
                Bitmap largeIcon = BitmapFactory.decodeResource(playbackService.getResources(), R.drawable.largeicon);
                Intent openPlayer = new Intent(playbackService, PlayerActivity.class);
                openPlayer.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
                PendingIntent contentIntent = PendingIntent.getActivity(playbackService, 0, openPlayer,
                        PendingIntent.FLAG_CANCEL_CURRENT);

                int toggleIcon;
                PendingIntent toggleIntent;
                // The toggle sends pause (action 2) while the session reports playing, otherwise
                // play (action 4).
                if (playbackService.mediaSession.b.c() != null
                        && playbackService.mediaSession.b.c().b == PlaybackStateCompat.STATE_PLAYING) {
                    toggleIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService, 2L);
                    toggleIcon = android.R.drawable.ic_media_pause;
                } else {
                    toggleIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService, 4L);
                    toggleIcon = android.R.drawable.ic_media_play;
                }

                MediaMetadataCompat metadata = playbackService.mediaSession.b.b();
                MediaDescriptionCompat description = metadata.d_4;
                if (description == null) {
                    // Build the description from the metadata and cache it on the metadata
                    String mediaId = metadata.g("android.media.metadata.MEDIA_ID");
                    CharSequence[] texts = new CharSequence[3];
                    CharSequence displayTitle = metadata.b.getCharSequence("android.media.metadata.DISPLAY_TITLE");
                    if (TextUtils.isEmpty(displayTitle)) {
                        int found = 0;
                        int keyIndex = 0;
                        // Takes the first three non-empty texts in key order. E.g. two non-empty
                        // keys fill texts[0] and texts[1] and leave texts[2] null.
                        while (found < 3 && keyIndex < MediaMetadataCompat.f.length) {
                            CharSequence text = metadata.h(MediaMetadataCompat.f[keyIndex]);
                            keyIndex++;
                            if (!TextUtils.isEmpty(text)) {
                                texts[found] = text;
                                found++;
                            }
                        }
                    } else {
                        texts[0] = displayTitle;
                        texts[1] = metadata.b.getCharSequence("android.media.metadata.DISPLAY_SUBTITLE");
                        texts[2] = metadata.b.getCharSequence("android.media.metadata.DISPLAY_DESCRIPTION");
                    }

                    Bitmap iconBitmap = null;
                    // The first key yielding a bitmap wins; a value of another type is logged and
                    // skipped.
                    for (String key : MediaMetadataCompat.g) {
                        try {
                            iconBitmap = (Bitmap) metadata.b.getParcelable(key);
                        } catch (Exception e) {
                            Log.w("MediaMetadata", "Failed to retrieve a key as Bitmap.", e);
                            iconBitmap = null;
                        }
                        if (iconBitmap != null) {
                            break;
                        }
                    }

                    Uri iconUri = null;
                    for (String key : MediaMetadataCompat.h) {
                        String value = metadata.g(key);
                        if (!TextUtils.isEmpty(value)) {
                            iconUri = Uri.parse(value);
                            break;
                        }
                    }

                    String mediaUriString = metadata.g("android.media.metadata.MEDIA_URI");
                    Uri mediaUri = !TextUtils.isEmpty(mediaUriString) ? Uri.parse(mediaUriString) : null;
                    Bundle extras = new Bundle();
                    // Extras are copied only when present, and null is passed when none are.
                    if (metadata.b.containsKey("android.media.metadata.BT_FOLDER_TYPE")) {
                        extras.putLong("android.media.extra.BT_FOLDER_TYPE",
                                metadata.b.getLong("android.media.metadata.BT_FOLDER_TYPE", 0L));
                    }
                    if (metadata.b.containsKey("android.media.metadata.DOWNLOAD_STATUS")) {
                        extras.putLong("android.media.extra.DOWNLOAD_STATUS",
                                metadata.b.getLong("android.media.metadata.DOWNLOAD_STATUS", 0L));
                    }
                    // Stored back so later updates reuse the description.
                    description = metadata.d_4 = new MediaDescriptionCompat(mediaId, texts[0], texts[1], texts[2],
                            iconBitmap, iconUri, !extras.isEmpty() ? extras : null, mediaUri);
                }

                h builder = new h(playbackService.getApplicationContext(), "player_channel");
                c.o.v.a_2 mediaStyle = new c.o.v.a_2();
                mediaStyle.c = playbackService.mediaSession.b();
                // Indexes into the actions added below: back, toggle and next, all shown in
                // compact view.
                mediaStyle.b = new int[]{0, 1, 2};
                // Action 1 is stop; the same intent is used when the notification is deleted.
                mediaStyle.d = MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), 1L);
                if (builder.h != mediaStyle) {
                    builder.h = mediaStyle;
                    mediaStyle.a(builder);
                }
                builder.g = false;
                Notification notification = builder.m;
                // Alert only once, so rebuilding on every pause or play makes no new sound.
                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                notification.icon = R.drawable.smallicon;
                CharSequence subtitle = description.c;
                // Text is capped at 5120 characters, e.g. 6000 characters keep the first 5120.
                builder.d = subtitle != null && subtitle.length() > 5120 ? subtitle.subSequence(0, 5120) : subtitle;
                builder.e = contentIntent;
                // Scaling applies only below SDK 27.
                if (largeIcon != null && Build.VERSION.SDK_INT < 27) {
                    // Shrink the large icon to the maximum notification size
                    Resources resources = builder.a.getResources();
                    int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                    int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                    if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                        // One scale fits both bounds and keeps the aspect ratio; Math.max(1, ...)
                        // prevents division by zero. E.g. 512x256 into 256x256 gives scale 0.5 and
                        // 256x128.
                        double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                                (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                        largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                                (int) Math.ceil(largeIcon.getHeight() * scale), true);
                    }
                }
                builder.f = largeIcon;
                builder.m.deleteIntent =
                        MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService.getApplicationContext(), 1L);
                builder.j = 1;
                // 16 and 32 are the skip-to-previous and skip-to-next actions. The order here must
                // match the compact indices.
                builder.a(android.R.drawable.ic_media_previous, "back",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService, 16L));
                builder.a(toggleIcon, "pause", toggleIntent);
                builder.a(android.R.drawable.ic_media_next, "next",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(playbackService, 32L));

                // Carries the compact action indices and the session token over to the platform
                // MediaStyle.
                j notificationBuilder = new j(builder);
                i style = notificationBuilder.b.h;
                if (style != null) {
                    c.o.v.a_2 compatStyle = (c.o.v.a_2) style;
                    Notification.Builder platformBuilder = notificationBuilder.a;
                    Notification.MediaStyle platformStyle = new Notification.MediaStyle();
                    int[] compactActions = compatStyle.b;
                    if (compactActions != null) {
                        platformStyle.setShowActionsInCompactView(compactActions);
                    }
                    MediaSessionCompat.Token token = compatStyle.c;
                    if (token != null) {
                        platformStyle.setMediaSession((MediaSession.Token) token.c);
                    }
                    platformBuilder.setStyle(platformStyle);
                }
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt < 24) {
                    notificationBuilder.a.setExtras(notificationBuilder.d);
                }
                Notification builtNotification = notificationBuilder.a.build();
                if (style != null) {
                    Bundle notificationExtras = builtNotification.extras;
                }

                Intent serviceIntent = new Intent(playbackService, MediaPlaybackService.class);
                Object lock = c.h.d.a_2.a;
                // From SDK 26 a start from the background must use startForegroundService, and
                // startForeground must follow promptly.
                if (sdkInt >= 26) {
                    playbackService.startForegroundService(serviceIntent);
                } else {
                    playbackService.startService(serviceIntent);
                }
                // Id 1 is reused, so each call replaces the single player notification.
                playbackService.startForeground(1, builtNotification);
            }
        }
    }

    /**
     * Marker type for the service field; every use casts it to MediaPlaybackService.
     */
    public interface ServiceHandle {
    }
}
