/*
 * Robolectric tests of start-up and home navigation. The launcher opens the splash, which after
 * two seconds opens MainActivity; each home button opens its screen, and back returns home. A
 * pending splash request makes MainActivity restart through the splash once and then clears the
 * request.
 */
package jalnetix.quranradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import jalnetix.quranradio.ui.favourites.FavouriteActivity;
import jalnetix.quranradio.ui.main.MainActivity;
import jalnetix.quranradio.ui.recordings.RecordsActivity;
import jalnetix.quranradio.ui.settings.SettingsActivity;
import jalnetix.quranradio.ui.splash.SplashScreen;
import jalnetix.quranradio.ui.stations.StationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void boot() throws Exception {
        AndroidHost.boot();
    }

    @Test
    public void launcherSplashOpensHomeWhoseButtonsOpenTheScreens() throws Exception {
        Activity splash = AndroidHost.launch();
        assertEquals(SplashScreen.class, splash.getClass());
        // Nothing else may start before the splash delay has run.
        assertEquals(null, AndroidHost.next());
        // Advances the splash by 2000 ms, which must be enough for it to open the home screen.
        AndroidHost.run(splash, Duration.ofMillis(2000));
        Activity home = AndroidHost.next();
        assertEquals(MainActivity.class, home.getClass());

        // Parallel arrays: button i must open screen i.
        int[] buttons = {R.id.radio_stations_btn, R.id.favourites_btn, R.id.records_btn};
        Class<?>[] screens = {StationsActivity.class, FavouriteActivity.class, RecordsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Activity screen = AndroidHost.next();
            assertEquals(screens[i], screen.getClass());
            // Back must finish the screen and bring MainActivity up again before the next button
            // is tried.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertEquals(MainActivity.class, AndroidHost.next().getClass());
        }
        // Settings is checked after the loop and without going back.
        home.findViewById(R.id.settings_btn).performClick();
        assertEquals(SettingsActivity.class, AndroidHost.next().getClass());
    }

    @Test
    public void requestedSplashRestartsTheAppOnce() throws Exception {
        // OkListener sets this flag when the chosen language differs from the saved one.
        MainActivity.splashRequested = true;
        Activity home = AndroidHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(home.isFinishing());
        assertEquals(SplashScreen.class, AndroidHost.next().getClass());
        // The flag must be cleared so that the restart happens only once.
        assertFalse(MainActivity.splashRequested);
    }
}
