/*
 * Reloads the favourites when the retry button is clicked, through the same showFavourites call
 * that a swipe-to-refresh makes.
 */
package app.radio.ui.favourites;

import jalnetix.quranradio.ui.favourites.FavouriteActivity;

import android.view.View;

public final class RetryListener implements View.OnClickListener {

    public final FavouriteActivity activity;

    @Override
    public final void onClick(View v) {
        activity.showFavourites();
    }

    public RetryListener(FavouriteActivity activity) {
        this.activity = activity;
    }

}
