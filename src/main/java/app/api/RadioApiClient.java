/*
 * Builds a Retrofit client for the radio search service. The base URL comes from a system property
 * or its default, and Gson decodes responses into the types RadioSearchApi declares.
 */
package app.api;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RadioApiClient {

    public static RadioApiClient instance = null;
    public final RadioSearchApi api;
    // The system property radio.api points the client at another server.
    public String baseUrl = System.getProperty("radio.api", "https://api.mp3quran.net/radios/");

    /**
     * baseUrl is set before this body runs, so the property is read once per construction.
     * Retrofit rejects a base URL that does not end in a slash.
     */
    public RadioApiClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();

        api = retrofit.create(RadioSearchApi.class);
    }
}
