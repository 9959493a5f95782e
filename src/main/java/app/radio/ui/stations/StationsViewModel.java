/*
 * Holds the live station list that RadioCallback sets after a fetch and StationsObserver displays.
 */
package app.radio.ui.stations;

import jalnetix.quranradio.pojo.RadioDataModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class StationsViewModel extends ViewModel {
    public final MutableLiveData<ArrayList<RadioDataModel>> radiosLiveData = new MutableLiveData<>();
}
