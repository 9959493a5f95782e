package app.radio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

/**
 * Applies the stored settings to the screens and tells whether the device is offline.
 */
public final class AppHelper {

    public static int getNightMode(Context context) {
        return new PlaybackPrefs(context).isDarkMode()
                ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO;
    }

    /**
     * Sets the saved language as the app's locale and as the default Locale, which
     * StationsActivity reads to pick the station file.
     */
    public static void applyLanguage(Context context) {
        Locale locale = new Locale(new PlaybackPrefs(context).getLanguage());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // Hides the status bar; the flag also works before the content view is set.
    public static void applyTheme(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }
}
