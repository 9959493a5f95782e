/*
 * Closes the settings screen without calling saveTime, so the stored sleep time is left unchanged,
 * while the dark mode switch has already saved itself.
 */
package app.radio.ui.settings;

import jalnetix.quranradio.ui.settings.SettingsActivity;

import android.view.View;

public final class CancelListener implements View.OnClickListener {

    public final SettingsActivity activity;

    // Leaves without saving the sleep time.
    @Override
    public final void onClick(View v) {
        activity.finish();
    }

    public CancelListener(SettingsActivity activity) {
        this.activity = activity;
    }

}
