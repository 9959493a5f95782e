/*
 * Lets the user pick the interface language, dark mode and a sleep timer. The language spinner
 * starts from the stored code and writes each new choice straight to PlaybackPrefs. Dark mode and
 * the OK and Cancel buttons hand this activity to separate listener classes. The stored sleep time
 * is split into hours and minutes for two edit fields, and a second spinner switches between no
 * limit (0 ms) and a custom duration. saveTime writes a duration in milliseconds to a named
 * preferences file under the key TIME.
 */
package jalnetix.quranradio.ui.settings;

import app.radio.ui.settings.CancelListener;
import app.radio.ui.settings.DarkModeListener;
import app.radio.ui.settings.OkListener;
import app.radio.utils.AppHelper;
import app.radio.utils.BaseActivity;
import app.radio.utils.PlaybackPrefs;

import jalnetix.quranradio.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends BaseActivity {

    /**
     * Code read from PlaybackPrefs at start; selectedLanguage holds the last code picked in the
     * spinner.
     */
    public String language;
    public String selectedLanguage;
    public PlaybackPrefs prefs;

    public boolean darkMode;

    /**
     * Sleep duration in milliseconds; 0 means no limit, which is the value the first timer spinner
     * entry sets.
     */
    public long timeMillis;


    /**
     * Kept as fields so the typed values stay reachable after onCreate, including from the
     * listeners that receive this activity.
     */
    public EditText hoursEdit;
    public EditText minutesEdit;

    public int tempCount;
    public int tempIndex;

    public LinearLayout customTimeLayout;

    public boolean initialized = false;


    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.applyTheme(this);
        AppCompatDelegate.setDefaultNightMode(AppHelper.getNightMode(this));
        // Window features must be requested before setContentView adds content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_settings);

        // Must exist before the stored language, dark mode flag and sleep time are read below.
        prefs = new PlaybackPrefs(this);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.settings));
        ImageView toolbarImage = findViewById(R.id.toolbar_image);
        toolbarImage.setImageResource(R.drawable.ic_baseline_settings);

        language = prefs.getLanguage();
        final Spinner langSpinner = findViewById(R.id.language_spinner);

        // Array of all languages
        String[] arrLang = new String[]{
                getString(R.string.arabic),
                getString(R.string.english),
                getString(R.string.german),
                getString(R.string.spanish),
                getString(R.string.french),
                getString(R.string.indonesian),
                getString(R.string.portuguese),
                getString(R.string.russian),
                getString(R.string.swahili),
                getString(R.string.turkish),
                getString(R.string.chinese)
        };

        // Adapter for languages
        ArrayAdapter<String> langAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, arrLang);
        langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langSpinner.setAdapter(langAdapter);

        // Set Current Language Name in Spinner
        switch (language) {
            // Positions here must match the order of arrLang; for example, the stored code fr
            // selects position 4, the French label.
            case "ar":
                langSpinner.setSelection(0);
                break;
            case "en":
                langSpinner.setSelection(1);
                break;
            case "de":
                langSpinner.setSelection(2);
                break;
            case "es":
                langSpinner.setSelection(3);
                break;
            case "fr":
                langSpinner.setSelection(4);
                break;
            case "in":
                langSpinner.setSelection(5);
                break;
            case "pt":
                langSpinner.setSelection(6);
                break;
            case "ru":
                langSpinner.setSelection(7);
                break;
            case "sw":
                langSpinner.setSelection(8);
                break;
            case "tr":
                langSpinner.setSelection(9);
                break;
            case "zh":
                langSpinner.setSelection(10);
                break;
            default:
                // Unknown codes fall back to English
                langSpinner.setSelection(1);
                break;
        }

        // Maps positions back to codes in the same order and saves each choice at once through
        // prefs.setLanguage, without waiting for the OK button.
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // arrLang has 11 entries, so positions run from 0 to 10 and each one has a case.
                switch (i) {
                    case 0:
                        selectedLanguage = "ar";
                        prefs.setLanguage("ar");
                        break;

                    case 1:
                        selectedLanguage = "en";
                        prefs.setLanguage("en");
                        break;

                    case 2:
                        selectedLanguage = "de";
                        prefs.setLanguage("de");
                        break;

                    case 3:
                        selectedLanguage = "es";
                        prefs.setLanguage("es");
                        break;

                    case 4:
                        selectedLanguage = "fr";
                        prefs.setLanguage("fr");
                        break;

                    case 5:
                        selectedLanguage = "in";
                        prefs.setLanguage("in");
                        break;

                    case 6:
                        selectedLanguage = "pt";
                        prefs.setLanguage("pt");
                        break;

                    case 7:
                        selectedLanguage = "ru";
                        prefs.setLanguage("ru");
                        break;

                    case 8:
                        selectedLanguage = "sw";
                        prefs.setLanguage("sw");
                        break;

                    case 9:
                        selectedLanguage = "tr";
                        prefs.setLanguage("tr");
                        break;

                    case 10:
                        selectedLanguage = "zh";
                        prefs.setLanguage("zh");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Dark Mode
        darkMode = prefs.isDarkMode();
        SwitchCompat darkModeSwitch = findViewById(R.id.dark_mode_switch);
        darkModeSwitch.setChecked(darkMode);
        // The switch starts from the stored flag; DarkModeListener receives this activity to
        // handle changes.
        darkModeSwitch.setOnCheckedChangeListener(new DarkModeListener(this));






        // Initialize vars
        timeMillis = prefs.getSleepTime();
        // Splits the stored milliseconds into whole units: 5,400,000 ms gives toHours 1, toMinutes
        // 90 minus 60 = 30 minutes, and toSeconds 5,400 minus 5,400 = 0 seconds.
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;

        // hours
        int hours = (int) (timeUnit.toHours(timeMillis));
        // minutes
        int minutes = (int) (timeUnit.toMinutes(timeMillis) - TimeUnit.HOURS.toMinutes(timeUnit.toHours(timeMillis)));
        // seconds
        int seconds = (int) (timeUnit.toSeconds(timeMillis) - TimeUnit.MINUTES.toSeconds(timeUnit.toMinutes(timeMillis)));

        // arr[0] and arr[1] fill the hour and minute fields further down.
        int[] arr = new int[]{hours, minutes, seconds};

        // Sleep time timer
        final Spinner timeSpinner = findViewById(R.id.spinner);

        // Sleep timer options
        String[] timeArr = new String[]{
                getString(R.string.forever),
                getString(R.string.custom)

        };

        // Adapter
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, timeArr);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeAdapter);
        customTimeLayout = findViewById(R.id.custom_time);

        // A nonzero stored duration opens on the Custom entry; 0 leaves position 0, the no-limit
        // entry.
        if(timeMillis != 0) timeSpinner.setSelection(1);


        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 clears the duration and hides the hour and minute inputs; position 1
                // only shows them and leaves timeMillis as it is.
                if(i == 0) {
                    timeMillis = 0;
                    customTimeLayout.setVisibility(View.GONE);

                }else {
                    customTimeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        Locale locale = Locale.getDefault();


        // Hours
        hoursEdit = findViewById(R.id.hours_edit_text);
        // Zero-padded to two digits using the default locale, so 5 hours shows as 05 and 12 stays
        // 12.
        hoursEdit.setText(String.format(locale,"%02d", arr[0]));

        // Minutes
        minutesEdit = findViewById(R.id.minutes_edit_text);
        minutesEdit.setText(String.format(locale,"%02d", arr[1]));

        Button saveBtn = findViewById(R.id.ok_btn);
        // OK and Cancel behaviour lives in OkListener and CancelListener, which receive this
        // activity and so can reach its public fields.
        saveBtn.setOnClickListener(new OkListener(this));

        Button cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new CancelListener(this));

























    }

    /**
     * Saves the sleep timer duration.
     */
    public final void saveTime(long millis) {
        // Replaces the preferences object held by PlaybackPrefs with this named file, so later
        // uses of prefs.preferences read and write this file too.
        prefs.preferences = prefs.context.getSharedPreferences("sampledev.quranradio.utils.LANGUAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putLong("TIME", millis);
        // apply writes to disk asynchronously and reports no failure, but the new value is visible
        // in memory at once.
        editor.apply();
    }




}
