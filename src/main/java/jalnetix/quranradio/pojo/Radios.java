/*
 * Gson target for a JSON object whose radios array holds the station list; getRadioChannels hands
 * back that same list object.
 */
package jalnetix.quranradio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Radios
{
    @SerializedName("radios")
    private final ArrayList<RadioDataModel> radios;

    public Radios(ArrayList<RadioDataModel> radios) {
        this.radios = radios;
    }

    public ArrayList<RadioDataModel> getRadioChannels()
    {
        return radios;
    }
}
