/*
 * Keeps the application context and a live list of favourite stations that lasts across activity
 * recreation; observers such as FavouritesObserver receive each list set on favourites.
 */
package app.radio.ui.favourites;

import jalnetix.quranradio.pojo.RadioDataModel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class FavouriteViewModel extends AndroidViewModel {

    public final Context context;
    public final MutableLiveData<ArrayList<RadioDataModel>> favourites = new MutableLiveData<>();

    public FavouriteViewModel(Application application) {
        super(application);
        context = application;
    }
}
