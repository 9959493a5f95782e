/*
 * On a swipe-to-refresh gesture, reloads the favourites through the activity and then stops the
 * refresh spinner.
 */
package app.radio.ui.favourites;

import jalnetix.quranradio.ui.favourites.FavouriteActivity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final FavouriteActivity activity;
    public final SwipeRefreshLayout refreshLayout;

    @Override
    public final void onRefresh() {
        activity.showFavourites();
        // The spinner stops as soon as showFavourites returns, whatever that call goes on to do.
        refreshLayout.setRefreshing(false);
    }

    public RefreshListener(FavouriteActivity activity, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

}
