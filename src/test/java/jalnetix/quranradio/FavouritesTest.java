/*
 * Robolectric tests of FavouriteActivity. The first checks that a stored favourite appears as a
 * row. The second checks that, with no active network, the no-connection layout and message are
 * shown, that the retry button then loads the list, and that a swipe-to-refresh picks up a
 * favourite added afterwards.
 */
package jalnetix.quranradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.radio.utils.PlaybackPrefs;

import jalnetix.quranradio.ui.favourites.FavouriteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        AndroidHost.boot();
    }

    @Test
    public void listsStoredFavourites() throws Exception {
        // The name is what the row must show; the url only serves as the stored key.
        new PlaybackPrefs(context).addFavourite("http://127.0.0.1/stream/a", "Station A");
        Activity favourites = AndroidHost.start(new Intent(context, FavouriteActivity.class));
        ViewGroup rows = favourites.findViewById(R.id.recycler_view);
        // Waits until a row is laid out, because the list may fill after start returns.
        AndroidHost.await(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
        assertEquals("Station A", ((TextView) rows.getChildAt(0).findViewById(R.id.radio_name)).getText().toString());
    }

    @Test
    public void offlineShowsRetryAndRetryLoads() throws Exception {
        new PlaybackPrefs(context).addFavourite("http://127.0.0.1/stream/a", "Station A");
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Clears the active network so AppHelper.isOffline-style checks see no connection; the
        // original network is kept in network so it can be restored later.
        shadowOf(manager).setActiveNetworkInfo(null);
        FavouriteActivity favourites = (FavouriteActivity) AndroidHost.start(new Intent(context, FavouriteActivity.class));
        assertEquals(View.VISIBLE, favourites.noConnectionLayout.getVisibility());
        // The list is expected to be INVISIBLE, not GONE, while offline.
        assertEquals(View.INVISIBLE, favourites.recyclerView.getVisibility());
        assertEquals(context.getString(R.string.no_internet), favourites.noFavText.getText().toString());

        // Restores the network before the retry, so the retry runs online.
        shadowOf(manager).setActiveNetworkInfo(network);
        favourites.findViewById(R.id.no_connection_btn).performClick();
        AndroidHost.await(() -> favourites.recyclerView.getChildCount() > 0);
        assertEquals(View.INVISIBLE, favourites.noConnectionLayout.getVisibility());
        assertEquals(1, favourites.recyclerView.getChildCount());

        // The second favourite is added after the list has been shown, so only the refresh can
        // bring it onto the screen.
        new PlaybackPrefs(context).addFavourite("http://127.0.0.1/stream/b", "Station B");
        AndroidHost.pull(favourites.findViewById(R.id.swipe_refresh));
        AndroidHost.await(() -> favourites.recyclerView.getChildCount() > 1);
        // Checks the adapter's item count, which covers the whole stored list, rather than only
        // the visible rows.
        assertEquals(2, favourites.adapter.getItemCount());
    }
}
