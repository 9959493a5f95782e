/*
 * Immutable station record holding a display name and a stream URL. Gson fills it from the JSON
 * keys name and radio_url, and it can also be rebuilt from a Parcel so it can travel between
 * Android components.
 */
package jalnetix.quranradio.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RadioDataModel implements Parcelable {

    @SerializedName("name")
    private final String name;

    @SerializedName("radio_url")
    private final String radio_url;

    /**
     * Reads the fields in the order writeToParcel writes them, name first and then the URL;
     * changing one order without the other swaps the two values.
     */
    public RadioDataModel(Parcel in) {
        name = in.readString();
        radio_url = in.readString();
    }

    public RadioDataModel(String name, String url) {
        this.name = name;
        this.radio_url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return radio_url;
    }

    public static final Creator<RadioDataModel> CREATOR = new Creator<RadioDataModel>() {

        @Override
        public RadioDataModel createFromParcel(Parcel parcel) {
            return new RadioDataModel(parcel);
        }

        @Override
        public RadioDataModel[] newArray(int size) {
            return new RadioDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(radio_url);
    }
}
