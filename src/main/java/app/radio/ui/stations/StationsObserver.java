/*
 * Shows each station list the view model delivers: it stores the list on the activity, builds a
 * fresh RadioAdapter tagged as the STATIONS list, and replaces the progress bar and the
 * no-connection layout with the list.
 */
package app.radio.ui.stations;

import app.list.RadioAdapter;

import jalnetix.quranradio.pojo.RadioDataModel;
import jalnetix.quranradio.ui.stations.StationsActivity;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

public final class StationsObserver implements Observer<ArrayList<RadioDataModel>> {

    public final StationsActivity activity;

    // Shows the fetched stations in place of the progress bar and the no-connection layout.
    @Override
    public final void onChanged(ArrayList<RadioDataModel> stations) {
        activity.stations = stations;
        // A new adapter is built on each update rather than refilling the old one, so the
        // activity's adapter field matches the list that was just shown.
        activity.adapter = new RadioAdapter(activity, "STATIONS", stations);
        activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.recyclerView.setAdapter(activity.adapter);
        activity.recyclerView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the no-connection layout's space in the layout, while GONE takes the
        // progress bar out entirely.
        activity.noConnectionLayout.setVisibility(View.INVISIBLE);
        activity.progressBar.setVisibility(View.GONE);
    }

    public StationsObserver(StationsActivity activity) {
        this.activity = activity;
    }

}
