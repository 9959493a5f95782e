/*
 * Robolectric tests of the recordings screen. Each test seeds recordings as files in the external
 * cache plus entries in the RECORDINGS preferences, then starts RecordsActivity through
 * AndroidHost and drives clicks. The tests cover the empty placeholder, playback in PlayerActivity
 * with 5 s seeks, and deletion after a confirm dialog. Whenever the app leaves a screen,
 * AndroidHost.next() starts the last activity it asked for, so each test follows a click with
 * next() to reach the new screen.
 */
package jalnetix.quranradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.player.PlaybackController;

import jalnetix.quranradio.ui.player.PlayerActivity;
import jalnetix.quranradio.ui.recordings.RecordsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        // Must run before any activity starts: it resets the ViewModel factory and night mode,
        // starts the radio server once and binds MediaPlaybackService so the player can connect.
        AndroidHost.boot();
    }

    /**
     * Registers a recording the way the screen reads it: a file named name.mp3 plus a RECORDINGS
     * entry keyed by the file's path, with the display name as its value.
     */
    private File record(String name) throws Exception {
        File file = new File(context.getExternalCacheDir(), name + ".mp3");
        // The content is arbitrary because AndroidHost gives every ShadowMediaPlayer source a 30
        // 000 ms duration whatever it holds.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // commit() writes synchronously, so the entry exists before the activity is created and
        // reads the preferences.
        context.getSharedPreferences("jalnetix.quranradio.utils.RECORDINGS", Context.MODE_PRIVATE).edit()
                .putString(file.getPath(), name).commit();
        return file;
    }

    private Activity open() {
        // AndroidHost.start runs the activity through postResume, makes it visible and steps 100
        // ms of the clock.
        return AndroidHost.start(new Intent(context, RecordsActivity.class));
    }

    @Test
    public void withNoneThePlaceholderShowsAndItsButtonReopens() {
        Activity records = open();
        assertEquals(View.VISIBLE, records.findViewById(R.id.no_connection_layout).getVisibility());
        // With no entries the list is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, records.findViewById(R.id.recycler_view).getVisibility());
        // The button finishes this screen and asks for a new RecordsActivity, which next() then
        // starts.
        records.findViewById(R.id.no_connection_btn).performClick();
        assertTrue(records.isFinishing());
        assertEquals(RecordsActivity.class, AndroidHost.next().getClass());
    }

    @Test
    public void tappingARecordingPlaysItWithSeekButtons() throws Exception {
        record("Morning");
        ViewGroup rows = open().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, rows.getVisibility());
        rows.getChildAt(0).findViewById(R.id.radio_name).performClick();
        PlayerActivity player = (PlayerActivity) AndroidHost.next();
        // Ten seconds of clock let the stream play well past 5000 ms; the backward seek check
        // expects position - 5000, which needs that much room above zero.
        AndroidHost.run(player, Duration.ofSeconds(10));
        assertEquals("Morning", ((TextView) player.findViewById(R.id.station_title)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.record).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.fav).getVisibility());
        // The player is reached through the last audio focus request, whose listener is the
        // PlaybackController holding the MediaPlayer.
        MediaPlayer media = ((PlaybackController) shadowOf(context.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener).player;
        long position = player.mediaController.getPlaybackState().getPosition();
        player.findViewById(R.id.seek_bkd).performClick();
        AndroidHost.run(player, Duration.ofMillis(100));
        // The 200 ms tolerance covers the 100 ms just run and the age of the session's position,
        // e.g. 9000 reported gives 4000 expected, accepted from 3800 to 4200.
        assertEquals(position - 5000, media.getCurrentPosition(), 200);
        position = player.mediaController.getPlaybackState().getPosition();
        player.findViewById(R.id.seek_frd).performClick();
        AndroidHost.run(player, Duration.ofMillis(100));
        assertEquals(position + 5000, media.getCurrentPosition(), 200);
        player.onBackPressed();
        assertEquals(RecordsActivity.class, AndroidHost.next().getClass());
    }

    @Test
    public void removeAsksThenDeletesTheFileAndEntryAndLaterRowsMoveUp() throws Exception {
        File first = record("First");
        File second = record("Second");
        Activity records = open();
        ViewGroup rows = records.findViewById(R.id.recycler_view);
        // The preferences do not fix row order, so the test looks up which row shows "First".
        int index = ((TextView) rows.getChildAt(0).findViewById(R.id.radio_name)).getText().toString().equals("First") ? 0 : 1;
        rows.getChildAt(index).findViewById(R.id.remove_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling must leave the file in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AndroidHost.run(records, Duration.ofMillis(100));
        assertTrue(first.exists());
        // The same index still holds "First" because cancelling removed no row.
        rows.getChildAt(index).findViewById(R.id.remove_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AndroidHost.run(records, Duration.ofMillis(100));
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertFalse(context.getSharedPreferences("jalnetix.quranradio.utils.RECORDINGS", Context.MODE_PRIVATE)
                .contains(first.getPath()));
        // Deleting finishes the screen and asks for a fresh one, whose list then shows only the
        // remaining recording.
        assertTrue(records.isFinishing());
        ViewGroup after = AndroidHost.next().findViewById(R.id.recycler_view);
        assertEquals(1, after.getChildCount());
        assertEquals("Second", ((TextView) after.getChildAt(0).findViewById(R.id.radio_name)).getText().toString());
    }
}
