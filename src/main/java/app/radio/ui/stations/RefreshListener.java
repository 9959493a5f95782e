/*
 * Reloads the station list through StationsActivity.loadStations on a swipe-to-refresh and stops
 * the spinner once that call returns.
 */
package app.radio.ui.stations;

import jalnetix.quranradio.ui.stations.StationsActivity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final StationsActivity activity;
    public final SwipeRefreshLayout refreshLayout;

    @Override
    public final void onRefresh() {
        activity.loadStations();
        refreshLayout.setRefreshing(false);
    }

    public RefreshListener(StationsActivity activity, SwipeRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

}
