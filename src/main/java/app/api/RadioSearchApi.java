/*
 * Defines one search request: the query becomes the path under the base URL, and the reply is
 * decoded as Radios.
 */
package app.api;

import jalnetix.quranradio.pojo.Radios;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RadioSearchApi {

    @GET("{query}")
    Call<Radios> searchRadios(@Path("query") String query);

}
