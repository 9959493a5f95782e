/*
 * Keeps the settings screen's dark mode field and the stored preference in step with the switch,
 * then applies the night mode read back from the preferences.
 */
package app.radio.ui.settings;

import app.radio.utils.AppHelper;

import jalnetix.quranradio.ui.settings.SettingsActivity;

import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

public final class DarkModeListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsActivity activity;

    // Saves the switch and applies the night mode at once.
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.darkMode = isChecked;
        // The value must be stored before the next line, because getNightMode reads the saved
        // preference and not isChecked.
        activity.prefs.setDarkMode(isChecked);
        AppCompatDelegate.setDefaultNightMode(AppHelper.getNightMode(activity));
    }

    public DarkModeListener(SettingsActivity activity) {
        this.activity = activity;
    }

}
