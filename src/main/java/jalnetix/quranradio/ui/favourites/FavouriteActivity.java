/*
 * Screen listing the stations marked as favourite. onCreate applies language, night mode and
 * theme, binds the views, and gets a FavouriteViewModel from an AndroidViewModelFactory. It then
 * creates a RadioAdapter for the FAVOURITES list type and calls showFavourites. showFavourites
 * either shows the no-connection layout, or reads the favourites preference file into
 * RadioDataModel objects, pushes them into the view model's LiveData and attaches a
 * FavouritesObserver. The retry button and swipe-to-refresh each get their own listener holding
 * this activity.
 */
package jalnetix.quranradio.ui.favourites;

import app.list.RadioAdapter;
import app.radio.utils.AppHelper;
import app.radio.utils.BaseActivity;
import app.radio.ui.favourites.FavouriteViewModel;
import app.radio.ui.favourites.FavouritesObserver;
import app.radio.ui.favourites.RefreshListener;
import app.radio.ui.favourites.RetryListener;

import jalnetix.quranradio.R;
import jalnetix.quranradio.pojo.RadioDataModel;
import jalnetix.quranradio.ui.main.MainActivity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Map;

public class FavouriteActivity extends BaseActivity {

    public LinearLayout noConnectionLayout;
    public RecyclerView recyclerView;
    public TextView noFavText;
    public FavouriteViewModel viewModel;
    public RadioAdapter adapter;

    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppHelper.applyLanguage(this);
        AppCompatDelegate.setDefaultNightMode(AppHelper.getNightMode(this));
        AppHelper.applyTheme(FavouriteActivity.this);

        setContentView(R.layout.activity_favourite);

        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getString(R.string.favourites));

        ImageView imageView = (ImageView) findViewById(R.id.toolbar_image);
        imageView.setImageResource(R.drawable.ic_baseline_favorite_white);

        noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
        noFavText = (TextView) findViewById(R.id.no_fav_text);
        Button noConnectionBtn = (Button) findViewById(R.id.no_connection_btn);
        noConnectionBtn.setOnClickListener(new RetryListener(this));
        progressBar = (ProgressBar) findViewById(R.id.my_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        Application application = FavouriteActivity.this.getApplication();
        ViewModelProvider.AndroidViewModelFactory androidViewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, androidViewModelFactory);
        viewModel = viewModelProvider.get(FavouriteViewModel.class);

        // The adapter has to exist before showFavourites runs, because that method attaches it to
        // the RecyclerView.
        adapter = new RadioAdapter(FavouriteActivity.this,"FAVOURITES");
        showFavourites();
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new RefreshListener(this, refreshLayout));
    }

    /**
     * Checks connectivity first; when offline the list is hidden, the message is set to
     * no_internet, and the preference file is not read at all.
     */
    public final void showFavourites()
    {
        if(AppHelper.isOffline(this))
        {
            noConnectionLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the RecyclerView's space in the layout.
            recyclerView.setVisibility(View.INVISIBLE);
            noFavText.setText(R.string.no_internet);
        }
        else
        {
            noConnectionLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            // A new vertical, non-reversed layout manager is set on each call.
            LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);

            // Favourites are stored as url -> station name
            Context context = viewModel.context;
            MutableLiveData<ArrayList<RadioDataModel>> favourites = viewModel.favourites;
            // getAll returns every entry of the private FAVOURITES file. Each key becomes the
            // stream URL and each value is cast to String as the station name, so a non-String
            // value there throws ClassCastException. The list order follows the map's key order,
            // which getAll does not guarantee.
            Map<String, ?> all = context.getSharedPreferences("jalnetix.quranradio.utils.FAVOURITES", Context.MODE_PRIVATE).getAll();
            ArrayList<RadioDataModel> list = new ArrayList<>();
            for (String url : all.keySet())
            {
                String name = (String) all.get(url);
                list.add(new RadioDataModel(name, url));
            }
            // setValue must run on the main thread. It is called before observe, so the new
            // observer receives this list as soon as the activity is at least started.
            favourites.setValue(list);
            viewModel.favourites.observe(this, new FavouritesObserver(this));
        }
    }

    /**
     * Back always opens a new MainActivity and finishes this one, instead of returning through the
     * back stack.
     */
    @Override
    public void onBackPressed()
    {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
