/*
 * Tests of SettingsActivity that check what its OK and Cancel buttons, dark-mode switch and
 * spinners save, reading the results through PlaybackPrefs. Some tests then reopen the screen to
 * check that it shows the saved values again. select() picks a spinner position and runs the
 * looper so the selection reaches its listener, and type() only fills the time fields, saving
 * nothing until OK. MainActivity.splashRequested is a static flag, so boot() clears it before
 * every test.
 */
package jalnetix.quranradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import app.radio.utils.PlaybackPrefs;

import jalnetix.quranradio.ui.main.MainActivity;
import jalnetix.quranradio.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built on the application context, so it reads the same preferences the activity writes.
     */
    private final PlaybackPrefs prefs = new PlaybackPrefs(context);

    @Before
    public void boot() throws Exception {
        AndroidHost.boot();
        // Static state outlives a test in the same JVM; clearing it makes each test's assertion
        // see only its own effect.
        MainActivity.splashRequested = false;
    }

    private SettingsActivity open() {
        return (SettingsActivity) AndroidHost.start(new Intent(context, SettingsActivity.class));
    }

    private static void select(SettingsActivity settings, int spinner, int position) {
        ((Spinner) settings.findViewById(spinner)).setSelection(position);
        // A spinner reports its selection to listeners on a later pass, so 100 ms of looper time
        // lets the screen react, such as showing the custom time fields.
        AndroidHost.run(settings, Duration.ofMillis(100));
    }

    private static void type(SettingsActivity settings, String hours, String minutes) {
        ((EditText) settings.findViewById(R.id.hours_edit_text)).setText(hours);
        ((EditText) settings.findViewById(R.id.minutes_edit_text)).setText(minutes);
    }

    @Test
    public void okSavesLanguageDarkModeAndSleepTimeAndTheScreenReadsThemBack() {
        SettingsActivity settings = open();
        // Position 0 of the language spinner is "ar", following the code order checked in the last
        // test.
        select(settings, R.id.language_spinner, 0);
        // Position 1 of the time spinner is the custom choice that shows the hours and minutes
        // fields.
        select(settings, R.id.spinner, 1);
        assertEquals(View.VISIBLE, settings.customTimeLayout.getVisibility());
        type(settings, "01", "30");
        settings.findViewById(R.id.ok_btn).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("ar", prefs.getLanguage());
        // 01 h 30 min is (60 + 30) × 60 000 = 5 400 000 ms.
        assertEquals(5_400_000, prefs.getSleepTime());
        // OK here raises the flag, while OK with the forever choice and no language pick in the
        // cancel test leaves it false.
        assertTrue(MainActivity.splashRequested);

        settings = open();
        assertEquals(0, ((Spinner) settings.findViewById(R.id.language_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinner)).getSelectedItemPosition());
        // The screen writes the hours and minutes back as two digits.
        assertEquals("01", settings.hoursEdit.getText().toString());
        assertEquals("30", settings.minutesEdit.getText().toString());
    }

    @Test
    public void darkModeSwitchIsSavedAndApplied() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.dark_mode_switch).performClick();
        // Each click flips both the saved preference and AppCompat's default night mode; boot()
        // resets the night mode so an earlier test cannot decide the first value.
        assertTrue(prefs.isDarkMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        settings.findViewById(R.id.dark_mode_switch).performClick();
        assertFalse(prefs.isDarkMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void cancelKeepsTheTimeAndForeverSavesZero() {
        // saveTime seeds 60 000 ms directly, bypassing the spinners.
        open().saveTime(60_000);
        SettingsActivity settings = open();
        type(settings, "02", "00");
        // Cancel must discard the typed 02:00.
        settings.findViewById(R.id.cancel_btn).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(60_000, prefs.getSleepTime());

        settings = open();
        // Position 0 is the forever choice, which hides the custom fields and saves 0.
        select(settings, R.id.spinner, 0);
        assertEquals(View.GONE, settings.customTimeLayout.getVisibility());
        settings.findViewById(R.id.ok_btn).performClick();
        assertEquals(0, prefs.getSleepTime());
        assertFalse(MainActivity.splashRequested);
    }

    @Test
    public void eachLanguageCodeHasItsSpinnerPositionAndUnknownFallsToEnglish() {
        // The spinner lists these codes in this order, so each code's index is its expected
        // position.
        String[] codes = {"ar", "en", "de", "es", "fr", "in", "pt", "ru", "sw", "tr", "zh"};
        for (int i = 0; i < codes.length; i++) {
            prefs.setLanguage(codes[i]);
            assertEquals(i, ((Spinner) open().findViewById(R.id.language_spinner)).getSelectedItemPosition());
            assertEquals(codes[i], prefs.getLanguage());
        }
        prefs.setLanguage("xx");
        // An unknown code shows English, and after the screen opens the stored language also reads
        // as "en".
        assertEquals(1, ((Spinner) open().findViewById(R.id.language_spinner)).getSelectedItemPosition());
        assertEquals("en", prefs.getLanguage());
    }
}
