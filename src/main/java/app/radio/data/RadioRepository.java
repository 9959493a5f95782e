/*
 * Holds the name of the station file to fetch, defaulting to the English one, and the search API
 * of one RadioApiClient that all repositories share.
 */
package app.radio.data;

import app.api.RadioApiClient;
import app.api.RadioSearchApi;

/**
 * Where StationsActivity fetches the station file for the app's language.
 */
public class RadioRepository {

    public static RadioRepository instance = null;
    public String fileName = "radio_english.json";
    public final RadioSearchApi apiService;

    public RadioRepository() {
        // The shared client is created only when none exists yet, so each later repository reuses
        // its api.
        if (RadioApiClient.instance == null) {
            RadioApiClient.instance = new RadioApiClient();
        }
        apiService = RadioApiClient.instance.api;
    }
}
