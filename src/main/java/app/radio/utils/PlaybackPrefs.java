/*
 * Wraps three SharedPreferences files: favourites keyed by stream url, the player's current
 * playlist (its type, its stations as Gson JSON, and an index), and the settings for sleep time,
 * language and dark mode. getList reads any file of url-to-name pairs, such as the recordings
 * file. Every method reassigns the preferences field, so that field only reflects the file the
 * last call used. Writes use apply, which updates memory at once and writes to disk in the
 * background, so later reads in the same process see the new values.
 */
package app.radio.utils;

import jalnetix.quranradio.pojo.RadioDataModel;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * The app's stored state. Each method points preferences at its file, then reads or edits it.
 */
public class PlaybackPrefs {

    public final Context context;
    /**
     * Reassigned by each method, so reading it directly gives whichever file was used last.
     */
    public SharedPreferences preferences;

    public PlaybackPrefs(Context context) {
        this.context = context;
    }

    // Favourites are stored as url -> station name.
    public boolean isFavourite(String url) {
        preferences = context.getSharedPreferences("jalnetix.quranradio.utils.FAVOURITES", Context.MODE_PRIVATE);
        // Only the presence of the key counts, so a favourite is found whatever name was stored
        // with it.
        return preferences.contains(url);
    }

    public void addFavourite(String url, String name) {
        preferences = context.getSharedPreferences("jalnetix.quranradio.utils.FAVOURITES", Context.MODE_PRIVATE);
        // Adding a url that is already stored overwrites its name, so the same station is never
        // listed twice.
        preferences.edit().putString(url, name).apply();
    }

    public void removeFavourite(String url) {
        preferences = context.getSharedPreferences("jalnetix.quranradio.utils.FAVOURITES", Context.MODE_PRIVATE);
        // Removing a url that is not stored leaves the file unchanged.
        preferences.edit().remove(url).apply();
    }

    // The list the player plays: its type, its stations and the current index.
    public void setListType(String listType) {
        preferences = context.getSharedPreferences("jalnetix.quranradio.utils.PLAYLIST", Context.MODE_PRIVATE);
        preferences.edit().putString("LIST_TYPE", listType).apply();
    }

    public String getListType() {
        preferences = context.getSharedPreferences("jalnetix.quranradio.utils.PLAYLIST", Context.MODE_PRIVATE);
        // Defaults to STATIONS when no list type has been stored yet.
        return preferences.getString("LIST_TYPE", "STATIONS");
    }

    public void setPlaylist(ArrayList<RadioDataModel> stations) {
        preferences = context.getSharedPreferences("jalnetix.quranradio.utils.PLAYLIST", Context.MODE_PRIVATE);
        // The whole list is serialized into one JSON string, which replaces the previous playlist
        // entirely.
        preferences.edit().putString("STATIONS", new Gson().toJson(stations)).apply();
    }

    public ArrayList<RadioDataModel> getStations() {
        preferences = context.getSharedPreferences("jalnetix.quranradio.utils.PLAYLIST", Context.MODE_PRIVATE);
        // When nothing is stored, fromJson receives null and returns null. The TypeToken keeps the
        // element type, so the items come back as RadioDataModel objects and not as maps.
        ArrayList<RadioDataModel> stations = new Gson().fromJson(preferences.getString("STATIONS", null),
                new TypeToken<ArrayList<RadioDataModel>>() { }.getType());
        // Callers get an empty list instead of null.
        return stations == null ? new ArrayList<>() : stations;
    }

    public void setCurrentIndex(int index) {
        preferences = context.getSharedPreferences("jalnetix.quranradio.utils.PLAYLIST", Context.MODE_PRIVATE);
        preferences.edit().putInt("INDEX", index).apply();
    }

    public int getCurrentIndex() {
        preferences = context.getSharedPreferences("jalnetix.quranradio.utils.PLAYLIST", Context.MODE_PRIVATE);
        // Defaults to the first station when no index has been saved.
        return preferences.getInt("INDEX", 0);
    }

    // A file's entries as stations: the value is the name and the key the url.
    public ArrayList<RadioDataModel> getList(String fileName) {
        // Any file name is accepted; for example, the tests read the recordings file through this
        // method.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        ArrayList<RadioDataModel> list = new ArrayList<>();
        // getAll gives no guaranteed order, so the returned list need not follow insertion order;
        // every value must be a String or the cast fails.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet())
            list.add(new RadioDataModel((String) entry.getValue(), entry.getKey()));
        return list;
    }

    // Settings share the file that SettingsActivity.saveTime writes.
    public long getSleepTime() {
        // Returns 0 when nothing is saved, the same value that OkListener writes for "forever".
        preferences = context.getSharedPreferences("sampledev.quranradio.utils.LANGUAGE", Context.MODE_PRIVATE);
        return preferences.getLong("TIME", 0);
    }

    public String getLanguage() {
        preferences = context.getSharedPreferences("sampledev.quranradio.utils.LANGUAGE", Context.MODE_PRIVATE);
        // Defaults to en, the code that AppHelper.applyLanguage turns into the app's locale.
        return preferences.getString("LANGUAGE", "en");
    }

    public void setLanguage(String language) {
        preferences = context.getSharedPreferences("sampledev.quranradio.utils.LANGUAGE", Context.MODE_PRIVATE);
        preferences.edit().putString("LANGUAGE", language).apply();
    }

    public boolean isDarkMode() {
        preferences = context.getSharedPreferences("sampledev.quranradio.utils.LANGUAGE", Context.MODE_PRIVATE);
        // Stays off until the switch has been turned on.
        return preferences.getBoolean("DARK_MODE", false);
    }

    public void setDarkMode(boolean darkMode) {
        preferences = context.getSharedPreferences("sampledev.quranradio.utils.LANGUAGE", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("DARK_MODE", darkMode).apply();
    }
}
