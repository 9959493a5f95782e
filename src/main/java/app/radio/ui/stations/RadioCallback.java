package app.radio.ui.stations;

import jalnetix.quranradio.pojo.Radios;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RadioCallback implements Callback<Radios> {

    public final StationsViewModel viewModel;

    // Hands the parsed stations to the view model. A failed or missing file leaves the list empty.
    @Override
    public final void onResponse(Call<Radios> call, Response<Radios> response) {
        if (response.body() != null)
            viewModel.radiosLiveData.setValue(response.body().getRadioChannels());
    }

    @Override
    public final void onFailure(Call<Radios> call, Throwable t) {
    }

    public RadioCallback(StationsViewModel viewModel) {
        this.viewModel = viewModel;
    }

}
