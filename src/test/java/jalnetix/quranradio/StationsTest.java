/*
 * Tests of StationsActivity against the radio server that AndroidHost.boot starts and points the
 * radio.api property at, serving station files from stubs/radios. Answers arrive from other
 * threads, so open() polls with AndroidHost.await until the list has rows. The tests cover the
 * station list for the app language, search filtering, the favourite heart, offline start with
 * retry and pull-to-refresh, a language whose file is missing, and the Retrofit client called
 * directly.
 */
package jalnetix.quranradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import app.api.RadioApiClient;
import app.radio.utils.PlaybackPrefs;

import jalnetix.quranradio.pojo.RadioDataModel;
import jalnetix.quranradio.pojo.Radios;
import jalnetix.quranradio.ui.stations.StationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void boot() throws Exception {
        AndroidHost.boot();
    }

    private StationsActivity open() throws Exception {
        StationsActivity stations = (StationsActivity) AndroidHost.start(new Intent(context, StationsActivity.class));
        // await never fails by itself: after 500 rounds of a 10 ms sleep and a 16 ms frame it
        // returns, and the test's own assertions then fail.
        AndroidHost.await(() -> stations.recyclerView.getChildCount() > 0);
        return stations;
    }

    /**
     * Reduces stations to names so a filtered list can be compared with a plain list of strings.
     */
    private static List<String> names(List<RadioDataModel> radios) {
        List<String> names = new ArrayList<>();
        for (RadioDataModel radio : radios) names.add(radio.getName());
        return names;
    }

    @Test
    public void listsTheStationsOfTheAppLanguage() throws Exception {
        // The language is set before the activity starts, because the station file it loads is
        // chosen at start.
        new PlaybackPrefs(context).setLanguage("ar");
        StationsActivity stations = open();
        assertEquals(4, stations.recyclerView.getChildCount());
        assertEquals("إذاعة القرآن الكريم", stations.stations.get(0).getName());
        // The placeholder is INVISIBLE rather than GONE, and the progress bar is gone once the
        // list loads.
        assertEquals(View.INVISIBLE, stations.noConnectionLayout.getVisibility());
        assertEquals(View.GONE, stations.progressBar.getVisibility());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndEmptyRestores() throws Exception {
        StationsActivity stations = open();
        Toolbar toolbar = stations.findViewById(R.id.radio_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Spaces and upper case around the query still match only "Tafsir Radio", so the filter
        // trims the query and ignores case.
        search.setQuery(" RADIO ", false);
        // Lets the query callback and the adapter update run on the main looper.
        AndroidHost.run(stations, java.time.Duration.ofMillis(100));
        assertEquals(List.of("Tafsir Radio"), names(stations.adapter.radios));
        // An empty query must bring back all four stations.
        search.setQuery("", false);
        AndroidHost.run(stations, java.time.Duration.ofMillis(100));
        assertEquals(4, stations.adapter.radios.size());
    }

    @Test
    public void rowHeartTogglesTheFavouriteAndItsIcon() throws Exception {
        StationsActivity stations = open();
        // The row's heart uses the view id remove_icon.
        ImageView heart = stations.recyclerView.getChildAt(0).findViewById(R.id.remove_icon);
        String url = stations.stations.get(0).getUrl();
        heart.performClick();
        // Favourites are stored in FAVOURITES keyed by stream URL with the station name as value;
        // with no language set, the first station is the one the English file lists first.
        assertEquals("Quran Recitation", context.getSharedPreferences("jalnetix.quranradio.utils.FAVOURITES",
                Context.MODE_PRIVATE).getString(url, null));
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_baseline_favorite_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertTrue(!new PlaybackPrefs(context).isFavourite(url));
        assertEquals(R.drawable.ic_baseline_favorite_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineShowsNoConnectionAndRetryAndRefreshReload() throws Exception {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored for the retry below.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // Started without open() because open() would wait for rows that never come while offline.
        StationsActivity stations = (StationsActivity) AndroidHost.start(new Intent(context, StationsActivity.class));
        assertEquals(View.VISIBLE, stations.noConnectionLayout.getVisibility());
        assertEquals(View.INVISIBLE, stations.recyclerView.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Retry reloads inside the same activity, so the same instance's list is awaited.
        stations.findViewById(R.id.no_connection_btn).performClick();
        AndroidHost.await(() -> stations.recyclerView.getChildCount() > 0);
        assertEquals(View.VISIBLE, stations.recyclerView.getVisibility());

        // Clearing the adapter lets the await below detect the one built by the refresh.
        stations.adapter = null;
        // pull calls the layout's refresh listener directly, as the end of the gesture would.
        AndroidHost.pull(stations.findViewById(R.id.swipe_refresh));
        AndroidHost.await(() -> stations.adapter != null);
        assertEquals(4, stations.adapter.getItemCount());
    }

    @Test
    public void missingStationFileLeavesTheListEmpty() throws Exception {
        // No "sw" station file exists on the server.
        new PlaybackPrefs(context).setLanguage("sw");
        StationsActivity stations = (StationsActivity) AndroidHost.start(new Intent(context, StationsActivity.class));
        // A condition that never holds makes await run all 500 rounds, so any answer has had time
        // to arrive before the check.
        AndroidHost.await(() -> false);
        assertNull(stations.adapter);
        assertEquals(View.VISIBLE, stations.noConnectionLayout.getVisibility());
    }

    @Test
    public void apiClientGetsTheFileUnderTheBaseUrlAndParsesIt() throws Exception {
        // execute() runs the call synchronously, with the file name resolved under the base URL
        // that boot set.
        Response<Radios> response = new RadioApiClient().api.searchRadios("radio_english.json").execute();
        List<RadioDataModel> radios = response.body().getRadioChannels();
        assertEquals("Quran Recitation", radios.get(0).getName());
        // The stream URLs come back under the running server's address.
        assertEquals(AndroidHost.server.address + "/stream/english-1.mp3", radios.get(0).getUrl());
        // A file the server does not hold gives a 404 response.
        assertEquals(404, new RadioApiClient().api.searchRadios("radio_french.json").execute().code());
    }
}
