/*
 * Home screen with four buttons leading to stations, favourites, recordings and settings, shown
 * full screen over a looping frame animation. onCreate applies language and night mode before
 * inflating the layout. It then hides the status bar and registers this activity as the click
 * listener of every button. The static splashRequested flag, when true, makes the next onResume
 * close this screen and start SplashScreen.
 */
package jalnetix.quranradio.ui.main;

import jalnetix.quranradio.R;
import jalnetix.quranradio.ui.favourites.FavouriteActivity;
import jalnetix.quranradio.ui.recordings.RecordsActivity;
import jalnetix.quranradio.ui.settings.SettingsActivity;
import jalnetix.quranradio.ui.splash.SplashScreen;
import jalnetix.quranradio.ui.stations.StationsActivity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import app.radio.utils.AppHelper;
import app.radio.utils.BaseActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public Button stationsButton;
    public Button recordsButton;
    public Button favouritesButton;
    public Button settingsButton;
    public static boolean splashRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.applyLanguage(this);
        AppCompatDelegate.setDefaultNightMode(AppHelper.getNightMode(this));
        setContentView(R.layout.activity_main);
        /* The following code is for hiding the status bar */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();

            // getInsetsController can return null, in which case the status bar stays visible.
            if (insetsController != null)
            {
                insetsController.hide(WindowInsets.Type.statusBars());
            }

        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        ImageView gifImageView = (ImageView) findViewById(R.id.gifImageView);
        gifImageView.setBackgroundResource(R.drawable.main_background);

        // The main_background drawable must be an AnimationDrawable or this cast fails; start
        // begins the frame loop.
        AnimationDrawable gifImageAnimationDrawable = (AnimationDrawable) gifImageView.getBackground();
        gifImageAnimationDrawable.start();

        stationsButton = (Button) findViewById(R.id.radio_stations_btn);
        stationsButton.setOnClickListener(this);
        favouritesButton = (Button) findViewById(R.id.favourites_btn);
        favouritesButton.setOnClickListener(this);
        recordsButton = (Button) findViewById(R.id.records_btn);
        recordsButton.setOnClickListener(this);
        settingsButton = (Button) findViewById(R.id.settings_btn);
        settingsButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a splash was requested, this screen finishes and SplashScreen starts. The flag is
        // cleared in every case, so each request restarts the app once.
        if(splashRequested)
        {
            finish();
            Intent i = new Intent(this, SplashScreen.class);
            startActivity(i);
        }
        splashRequested = false;
    }

    @Override
    public void onClick(View v) {

        Intent activityIntent;
        // Scene-transition options are built on every click but used only for stations, favourites
        // and recordings. Settings opens with the default transition, and unknown views return
        // early.
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        if(stationsButton.equals(v)) activityIntent = new Intent(this, StationsActivity.class);
        else if(favouritesButton.equals(v)) activityIntent = new Intent(this, FavouriteActivity.class);
        else if(recordsButton.equals(v)) activityIntent = new Intent(this, RecordsActivity.class);
        else if(settingsButton.equals(v))
        {
            startActivity(new Intent(this, SettingsActivity.class));
            return;
        }
        else
        {
            return;
        }
        startActivity(activityIntent,options.toBundle());
    }
}
