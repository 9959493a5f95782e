/*
 * Retries loading the stations through StationsActivity.loadStations on click, the same call that
 * a swipe-to-refresh makes.
 */
package app.radio.ui.stations;

import jalnetix.quranradio.ui.stations.StationsActivity;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {

    public final StationsActivity activity;

    @Override
    public final void onClick(View v) {
        activity.loadStations();
    }

    public RetryClickListener(StationsActivity activity) {
        this.activity = activity;
    }

}
