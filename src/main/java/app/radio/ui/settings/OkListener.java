package app.radio.ui.settings;

import jalnetix.quranradio.ui.main.MainActivity;
import jalnetix.quranradio.ui.settings.SettingsActivity;

import android.view.View;

import java.util.concurrent.TimeUnit;

public final class OkListener implements View.OnClickListener {

    public final SettingsActivity activity;

    /**
     * Saves the sleep time from the hours and minutes fields, or 0 for "forever" (the custom
     * fields hidden). A changed language makes MainActivity restart the app through the splash.
     */
    @Override
    public final void onClick(View v) {
        if (activity.customTimeLayout.getVisibility() == View.VISIBLE) {
            long hours = Long.parseLong(activity.hoursEdit.getText().toString());
            long minutes = Long.parseLong(activity.minutesEdit.getText().toString());
            activity.timeMillis = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes);
        } else {
            activity.timeMillis = 0;
        }
        activity.saveTime(activity.timeMillis);
        if (activity.selectedLanguage != null && !activity.selectedLanguage.equals(activity.language))
            MainActivity.splashRequested = true;
        activity.finish();
    }

    public OkListener(SettingsActivity activity) {
        this.activity = activity;
    }

}
