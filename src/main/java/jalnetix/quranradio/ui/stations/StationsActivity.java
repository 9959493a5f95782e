/*
 * Lists radio stations fetched for the device language. onCreate sets up the toolbar, a retry
 * button, a progress bar and the list, then calls loadStations. When offline, loadStations shows
 * the no-connection panel. Otherwise it picks a JSON file name on the shared RadioRepository,
 * enqueues the request with a RadioCallback that feeds StationsViewModel, and observes the view
 * model's LiveData with StationsObserver. The retry, swipe-refresh and observer objects each
 * receive this activity and can reach its views and data through public fields. Text typed into
 * the menu's search box filters the adapter on every change.
 */
package jalnetix.quranradio.ui.stations;

import app.list.RadioAdapter;
import app.radio.data.RadioRepository;
import app.radio.ui.stations.RadioCallback;
import app.radio.ui.stations.RefreshListener;
import app.radio.ui.stations.RetryClickListener;
import app.radio.ui.stations.StationsObserver;
import app.radio.ui.stations.StationsViewModel;
import app.radio.utils.AppHelper;
import app.radio.utils.BaseActivity;
import app.radio.utils.PlaybackPrefs;

import jalnetix.quranradio.R;
import jalnetix.quranradio.pojo.RadioDataModel;
import jalnetix.quranradio.ui.main.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class StationsActivity extends BaseActivity {


    public PlaybackPrefs prefs;
    public RecyclerView recyclerView;
    /**
     * Used by the search listener to filter the list on every text change.
     */
    public RadioAdapter adapter;
    public ArrayList<RadioDataModel> stations;
    public ProgressBar progressBar;
    public LinearLayout noConnectionLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppHelper.getNightMode(this));
        AppHelper.applyLanguage(this);
        AppHelper.applyTheme(this);

        setContentView(R.layout.activity_stations);

        prefs = new PlaybackPrefs(this);

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.radio_stations));
        ImageView toolbarImage = findViewById(R.id.toolbar_image);
        toolbarImage.setImageResource(R.drawable.ic_baseline_radio);

        Toolbar toolbar = findViewById(R.id.radio_toolbar);
        // The custom toolbar becomes the action bar and its built-in title is hidden, since
        // toolbar_title already shows the screen name.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException at once if getSupportActionBar() returns null.
        Objects.requireNonNull(actionBar).setDisplayShowTitleEnabled(false);


        noConnectionLayout = findViewById(R.id.no_connection_layout);

        Button noConnectionButton = findViewById(R.id.no_connection_btn);
        noConnectionButton.setOnClickListener(new RetryClickListener(this));

        progressBar = findViewById(R.id.my_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recycler_view);

        // The first load starts here in onCreate, before the swipe-refresh listener is attached.
        loadStations();









        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipe_refresh);
        // Swipe-to-refresh and the retry button delegate to listener classes that receive this
        // activity.
        refreshLayout.setOnRefreshListener(new RefreshListener(this,refreshLayout));







    }

    public final void loadStations(){

        // Offline, nothing is requested: the list is made INVISIBLE, keeping its layout space, and
        // the no-connection panel shows.
        if (AppHelper.isOffline(this)) {
            noConnectionLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }else {
            // Look up the view model in the activity's store, creating it if needed; later calls
            // reuse the stored model.
            StationsViewModel stationViewModel = new ViewModelProvider(this).get(StationsViewModel.class);

            // Creates the shared repository lazily on first use; later calls reuse the same
            // object, including the fileName it already holds.
            if (RadioRepository.instance == null) {
                RadioRepository.instance = new RadioRepository();
            }
            RadioRepository repository = RadioRepository.instance;

            // Pick the stations file matching the device language
            switch (Locale.getDefault().getDisplayLanguage()) {
                // getDisplayLanguage returns the language name written for the default locale, so
                // each case compares one fixed language name.
                case "\u0627\u0644\u0639\u0631\u0628\u064a\u0629":
                    repository.fileName = "radio_arabic.json";
                    break;
                case "T\u00fcrk\u00e7e":
                    repository.fileName = "radio_turkish.json";
                    break;
                case "fran\u00e7ais":
                    repository.fileName = "radio_french.json";
                    break;
                case "Kiswahili":
                    repository.fileName = "radio_swahili.json";
                    break;
                case "espa\u00f1ol":
                    repository.fileName = "radio_spanish.json";
                    break;
                case "Deutsch":
                    repository.fileName = "radio_german.json";
                    break;
                case "\u4e2d\u6587":
                    repository.fileName = "radio_chinese.json";
                    break;
                case "English":
                    repository.fileName = "radio_english.json";
                    break;
                case "Bahasa Indonesia":
                    repository.fileName = "radio_indonesian.json";
                    break;
                case "portugu\u00eas":
                    repository.fileName = "radio_portuguese.json";
                    break;
                case "\u0440\u0443\u0441\u0441\u043a\u0438\u0439":
                    repository.fileName = "radio_russian.json";
                    break;
                // An unmatched name leaves fileName unchanged, so the value from an earlier call
                // or the repository's initial value is used.
                default:
                    break;
            }
            // enqueue is asynchronous: the request runs in the background and RadioCallback
            // receives the result later, along with the view model to pass it to.
            repository.apiService.searchRadios(repository.fileName).enqueue(new RadioCallback(stationViewModel));

            // The observer is tied to this activity's lifecycle; a value the LiveData already
            // holds is delivered once the activity is active, so registering after enqueue still
            // receives it.
            stationViewModel.radiosLiveData.observe(this, new StationsObserver(this));
        }
    }



    @Override
    public void onBackPressed() {
        // Opens MainActivity and finishes, so Back lands there instead of on whatever screen came
        // before.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The action view comes from the menu resource, and the cast requires it to be an androidx
        // SearchView.
        final SearchView searchView = (SearchView) item.getActionView();
        // The keyboard shows a Done action instead of a search action.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke, so clearing the box passes an empty string to
                // the filter.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        // Returning true makes the inflated menu visible.
        return true;
    }
}
