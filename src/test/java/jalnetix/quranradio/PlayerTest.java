package jalnetix.quranradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import jalnetix.quranradio.ui.player.PlayerActivity;
import jalnetix.quranradio.ui.stations.StationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import java.time.Duration;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void boot() throws Exception {
        AndroidHost.boot();
    }

    private PlayerActivity playStation(int row) throws Exception {
        Activity stations = AndroidHost.start(new Intent(RuntimeEnvironment.getApplication(), StationsActivity.class));
        ViewGroup list = stations.findViewById(R.id.recycler_view);
        AndroidHost.await(() -> list.getChildCount() > 0);
        list.getChildAt(row).performClick();
        PlayerActivity player = (PlayerActivity) AndroidHost.next();
        AndroidHost.run(player, Duration.ofSeconds(1), Duration.ofMillis(100));
        return player;
    }

    private static int state(PlayerActivity player) {
        return MediaControllerCompat.getMediaController(player).getPlaybackState().getState();
    }

    @Test
    public void rowPlaysTheStationAndButtonsSkipAndPause() throws Exception {
        PlayerActivity player = playStation(1);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(player));
        assertEquals("Tafsir Radio", ((TextView) player.findViewById(R.id.station_title)).getText().toString());
        player.findViewById(R.id.next).performClick();
        AndroidHost.run(player, Duration.ofSeconds(1), Duration.ofMillis(100));
        assertEquals("Mishary Alafasy", ((TextView) player.findViewById(R.id.station_title)).getText().toString());
        player.findViewById(R.id.play).performClick();
        AndroidHost.run(player, Duration.ofSeconds(1), Duration.ofMillis(100));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(player));
        assertTrue(((TextView) player.findViewById(R.id.time_view)).getText().length() > 0);
    }
}
