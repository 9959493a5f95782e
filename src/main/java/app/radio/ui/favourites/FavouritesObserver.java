/*
 * Reacts to each new favourites list by refilling the activity's existing adapter in place and
 * then hiding the progress bar.
 */
package app.radio.ui.favourites;

import jalnetix.quranradio.pojo.RadioDataModel;
import jalnetix.quranradio.ui.favourites.FavouriteActivity;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

public final class FavouritesObserver implements Observer<ArrayList<RadioDataModel>> {

    public final FavouriteActivity activity;

    // Fills the adapter with the stored favourites in place of the progress bar.
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public final void onChanged(ArrayList<RadioDataModel> favourites) {
        // Clearing first stops rows from piling up on each refresh, and an empty list leaves the
        // screen with no rows.
        activity.adapter.radios.clear();
        activity.adapter.radios.addAll(favourites);
        // A full refresh is used because any part of the list may have changed.
        activity.adapter.notifyDataSetChanged();
        activity.progressBar.setVisibility(View.GONE);
    }

    public FavouritesObserver(FavouriteActivity activity) {
        this.activity = activity;
    }

}
