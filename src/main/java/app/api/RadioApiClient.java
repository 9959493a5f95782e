package app.api;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RadioApiClient {

    public static RadioApiClient instance = null;
    public final RadioSearchApi api;
    public String baseUrl;

    /**
     * The base URL ends with a slash, which Retrofit requires so that the relative query path
     * resolves under it.
     */
    public RadioApiClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.mp3quran.net/radios/")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();

        api = retrofit.create(RadioSearchApi.class);
    }
}
