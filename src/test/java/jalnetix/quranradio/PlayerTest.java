/*
 * Robolectric tests of playback. Each test opens a list screen or PlayerActivity through
 * AndroidHost, advances time with step, and checks the session's playback state, the shown title,
 * toasts, the service's notifications, and the stored preferences. The tests cover playing,
 * skipping with wrap-around, pausing, playing while buffering, stream errors, unbinding, the
 * browser root, audio focus, stream end, the sleep timer, favourites, and recording. Streams come
 * from AndroidHost's server, and play is the shared entry point that returns a player which has
 * already run for one second.
 */
package jalnetix.quranradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.player.PlaybackController;
import app.radio.utils.PlaybackPrefs;

import jalnetix.quranradio.pojo.RadioDataModel;
import jalnetix.quranradio.services.MediaPlaybackService;
import jalnetix.quranradio.ui.favourites.FavouriteActivity;
import jalnetix.quranradio.ui.player.PlayerActivity;
import jalnetix.quranradio.ui.recordings.RecordsActivity;
import jalnetix.quranradio.ui.settings.SettingsActivity;
import jalnetix.quranradio.ui.stations.StationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.AndroidHost;
import stubs.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        AndroidHost.boot();
    }

    /**
     * Opens the list, waits until the wanted row exists, and taps it; on the recordings list the
     * name view is tapped instead of the whole row. The next started activity must be the player,
     * which then gets one second to start.
     */
    private PlayerActivity play(Class<? extends Activity> list, int row) throws Exception {
        Activity stations = AndroidHost.start(new Intent(context, list));
        ViewGroup rows = stations.findViewById(R.id.recycler_view);
        AndroidHost.await(() -> rows.getChildCount() > row);
        View item = rows.getChildAt(row);
        (list == RecordsActivity.class ? item.findViewById(R.id.radio_name) : item).performClick();
        PlayerActivity player = (PlayerActivity) AndroidHost.next();
        step(player, 1);
        return player;
    }

    private static void step(Activity player, int seconds) {
        AndroidHost.run(player, Duration.ofSeconds(seconds));
    }

    /**
     * Reads the state through the media controller attached to the activity.
     */
    private static int state(PlayerActivity player) {
        return MediaControllerCompat.getMediaController(player).getPlaybackState().getState();
    }

    private static String title(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.station_title)).getText().toString();
    }

    /**
     * The listener of the last audio focus request is cast to PlaybackController, whose
     * MediaPlayer the tests inspect and control.
     */
    private PlaybackController controller() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        return (PlaybackController) shadowOf(audio).getLastAudioFocusRequest().listener;
    }

    @Test
    public void rowPlaysTheStationAndButtonsSkipAndPause() throws Exception {
        // Row 1 of the loaded list is Tafsir Radio, and next from it gives Mishary Alafasy.
        PlayerActivity player = play(StationsActivity.class, 1);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));
        assertEquals("Tafsir Radio", title(player));
        step(player, 2);
        // After about two seconds of play, the timer must read 00:02 or 00:03, depending on when
        // counting began.
        assertTrue(((TextView) player.findViewById(R.id.time_view)).getText().toString().matches("00:0[23]"));
        player.findViewById(R.id.next).performClick();
        step(player, 1);
        assertEquals("Mishary Alafasy", title(player));
        // The play button toggles: the first click pauses and the second resumes.
        player.findViewById(R.id.play).performClick();
        step(player, 1);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(player));
        player.findViewById(R.id.play).performClick();
        step(player, 1);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));
    }

    @Test
    public void nextAndPreviousWrapAroundBothEnds() throws Exception {
        // Previous from row 0 wraps to the last station, Abdul Basit, and next from there wraps
        // back to the first, Quran Recitation.
        PlayerActivity player = play(StationsActivity.class, 0);
        player.findViewById(R.id.previous).performClick();
        step(player, 1);
        assertEquals("Abdul Basit", title(player));
        player.findViewById(R.id.next).performClick();
        step(player, 1);
        assertEquals("Quran Recitation", title(player));
    }

    @Test
    public void playTappedWhileBufferingStillStartsTheStream() throws Exception {
        // Every source reports a length of STREAM_MILLIS and a 3000 ms preparation delay, so the
        // stream is still preparing when play is tapped one second in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AndroidHost.STREAM_MILLIS, 3000));
        PlayerActivity player = play(StationsActivity.class, 0);
        // A device's MediaPlayer throws where Robolectric's stays silent.
        shadowOf(controller().player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        player.findViewById(R.id.play).performClick();
        // Four seconds covers the rest of the preparation delay, after which the stream must be
        // playing.
        step(player, 4);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));
    }

    @Test
    public void streamThatCannotBeOpenedIsReportedAndNotRecorded() throws Exception {
        String url = AndroidHost.server.address + "/radios/missing";
        // Opening this url makes the shadow player throw an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(url)), new IOException("not found"));
        // A one-station playlist is stored directly, so the player starts on the failing url
        // without going through a list screen.
        new PlaybackPrefs(context).setPlaylist(new ArrayList<>(Arrays.asList(new RadioDataModel("Missing", url))));
        PlayerActivity player = (PlayerActivity) AndroidHost.start(new Intent(context, PlayerActivity.class));
        step(player, 1);
        // The failure must be reported with the stream_error toast.
        assertEquals(context.getString(R.string.stream_error), ShadowToast.getTextOfLatestToast());
        shadowOf(controller().player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        player.findViewById(R.id.play).performClick();
        step(player, 1);
        // Tapping play on the failed stream must show the error toast a second time; with ASSERT
        // set, any invalid-state player call would fail the test instead.
        assertEquals(2, ShadowToast.shownToastCount());

        Throwable[] crash = new Throwable[1];
        // Installs a handler that captures any uncaught exception from the record thread; the
        // previous handler is restored right after the join.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        player.findViewById(R.id.record).performClick();
        player.recordThread.join(5000);
        Thread.setDefaultUncaughtExceptionHandler(host);
        // Recording a stream that cannot be opened must not end its thread with an exception.
        assertNull(crash[0]);
    }

    @Test
    public void playBeforeTheBrowserConnectsIsIgnoredAndDestroyUnbinds() throws Exception {
        play(StationsActivity.class, 0);
        // This second player is only created, not started, so play is tapped before its browser
        // has connected.
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class).create();
        screen.get().findViewById(R.id.play).performClick();
        step(screen.get(), 1);
        // Counts the bound connections before destroying the screen; destroying it must release
        // exactly one.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        screen.destroy();
        step(null, 1);
        assertEquals(bound - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void notificationButtonsReachTheSession() throws Exception {
        PlayerActivity player = play(StationsActivity.class, 0);
        Notification notification = shadowOf(AndroidHost.service).getLastForegroundNotification();
        // Three actions are expected: index 2 moves to the next station and index 1 pauses, as the
        // checks below show.
        assertEquals(3, notification.actions.length);
        notification.actions[2].actionIntent.send();
        step(player, 2);
        assertEquals("Tafsir Radio", title(player));
        notification = shadowOf(AndroidHost.service).getLastForegroundNotification();
        notification.actions[1].actionIntent.send();
        step(player, 2);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(player));
        // Dismissing the notification must make the service stop itself.
        notification.deleteIntent.send();
        step(player, 2);
        assertTrue(shadowOf(AndroidHost.service).isStoppedBySelf());
    }

    @Test
    public void browserRootIsEmptyAndHasNoChildren() {
        // Slot 0 receives the root id and slot 1 the parent id passed to onError.
        String[] answer = new String[2];
        MediaBrowserCompat browser = new MediaBrowserCompat(context, new ComponentName(context, MediaPlaybackService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        AndroidHost.run(null, Duration.ofMillis(100));
        answer[0] = browser.getRoot();
        // Subscribing to the root must end in onError for that same id, since the root has no
        // children.
        browser.subscribe(answer[0], new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onError(String parentId) {
                answer[1] = parentId;
            }
        });
        AndroidHost.run(null, Duration.ofMillis(100));
        assertArrayEquals(new String[]{"empty_root_id", "empty_root_id"}, answer);
    }

    @Test
    public void audioFocusDucksPausesResumesAndStops() throws Exception {
        PlayerActivity player = play(StationsActivity.class, 0);
        PlaybackController controller = controller();
        // Ducking lowers the volume to 0.1 without pausing.
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(controller.player).getLeftVolume(), 0.001f);
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        step(player, 1);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(player));
        // Regaining focus resumes playback and restores full volume, 1.0.
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        step(player, 1);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));
        assertEquals(1f, shadowOf(controller.player).getLeftVolume(), 0.001f);
        // A permanent loss of focus ends playback and closes the player.
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        step(player, 1);
        assertTrue(player.isFinishing());
    }

    @Test
    public void streamEndAndRemovedTaskStopPlayback() throws Exception {
        PlayerActivity player = play(StationsActivity.class, 0);
        // Runs one second past the stream's length so that the stream has ended.
        step(player, AndroidHost.STREAM_MILLIS / 1000 + 1);
        assertTrue(player.isFinishing());
        assertTrue(shadowOf(AndroidHost.service).isStoppedBySelf());

        player = play(StationsActivity.class, 1);
        // Removing the task must also stop playback and close the player.
        AndroidHost.service.onTaskRemoved(new Intent());
        step(player, 1);
        assertTrue(player.isFinishing());
    }

    @Test
    public void sleepTimerStopsStationsButNotRecordings() throws Exception {
        // Saves a 10-second sleep time through SettingsActivity; the 11 seconds of play that
        // follow pass it.
        Robolectric.buildActivity(SettingsActivity.class).create().get().saveTime(10_000);
        PlayerActivity player = play(StationsActivity.class, 0);
        assertEquals(ContextCompat.getColor(context, R.color.time_view_color),
                ((TextView) player.findViewById(R.id.time_view)).getCurrentTextColor());
        step(player, 11);
        assertTrue(player.isFinishing());
        // The change_time toast must be the last one shown once the timer has stopped the station.
        assertEquals(context.getString(R.string.change_time), ShadowToast.getTextOfLatestToast());

        // Writes one recording entry, path to name, with commit so it is stored before the
        // recordings list reads it.
        context.getSharedPreferences("jalnetix.quranradio.utils.RECORDINGS", Context.MODE_PRIVATE).edit()
                .putString("/tmp/recorded.mp3", "Recorded").commit();
        player = play(RecordsActivity.class, 0);
        step(player, 11);
        // A recording keeps playing past the same 10-second sleep time.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));
    }

    @Test
    public void heartAndBackFollowTheList() throws Exception {
        PlayerActivity player = play(StationsActivity.class, 0);
        PlaybackPrefs prefs = new PlaybackPrefs(context);
        // On the stations list, the heart adds the station to favourites and switches to the
        // love_ok drawable.
        player.findViewById(R.id.fav).performClick();
        assertTrue(prefs.isFavourite(player.streamUrl));
        assertEquals(R.drawable.love_ok, shadowOf(((android.widget.ImageButton) player.findViewById(R.id.fav)).getDrawable()).getCreatedFromResId());
        // Back must return to the list the player was opened from.
        player.onBackPressed();
        assertEquals(StationsActivity.class, AndroidHost.next().getClass());

        player = play(FavouriteActivity.class, 0);
        // From the favourites list, the same heart removes the station again and restores the love
        // drawable.
        player.findViewById(R.id.fav).performClick();
        assertFalse(prefs.isFavourite(player.streamUrl));
        assertEquals(R.drawable.love, shadowOf(((android.widget.ImageButton) player.findViewById(R.id.fav)).getDrawable()).getCreatedFromResId());
        player.onBackPressed();
        assertEquals(FavouriteActivity.class, AndroidHost.next().getClass());
    }

    @Test
    public void recordCopiesTheStreamAndStoresIt() throws Exception {
        // Row 2 is Mishary Alafasy, whose name starts the recording's file name.
        PlayerActivity player = play(StationsActivity.class, 2);
        player.findViewById(R.id.record).performClick();
        // The first click starts recordThread, and joining it lets the whole test stream be copied
        // before the second click stops the recording.
        player.recordThread.join(5000);
        player.findViewById(R.id.record).performClick();
        String path = PlayerActivity.recordPath;
        // The recording is stored in the recordings file with its path as the key and the record
        // name as the value.
        assertEquals(player.recordName, new PlaybackPrefs(context).getList("jalnetix.quranradio.utils.RECORDINGS").get(0).getName());
        assertEquals(path, new PlaybackPrefs(context).getList("jalnetix.quranradio.utils.RECORDINGS").get(0).getUrl());
        // Fetches the stream again to compare it byte for byte with the saved file.
        byte[] stream = new java.net.URL(player.streamUrl).openStream().readAllBytes();
        assertEquals(RadioServer.STREAM_LENGTH, stream.length);
        assertArrayEquals(stream, Files.readAllBytes(Paths.get(path)));
        assertTrue(path.endsWith("Mishary Alafasy " + player.recordTimestamp + ".mp3"));
        // Once recording has stopped, the record stream must be closed, so reading it throws.
        assertThrows(IOException.class, player.recordStream::read);

        // A second passes before the next recording, so its timestamp, and with it its path key,
        // differ from the first.
        Thread.sleep(1000);
        player.findViewById(R.id.record).performClick();
        player.recordThread.join(5000);
        player.findViewById(R.id.record).performClick();
        // Both recordings stay stored as separate keys.
        assertEquals(2, new PlaybackPrefs(context).getList("jalnetix.quranradio.utils.RECORDINGS").size());
    }
}
