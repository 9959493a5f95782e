/*
 * Shows the saved recordings screen. After applying theme, night mode and language, it sets up the
 * toolbar, a retry button and a vertical list. It then reads every entry of a private preferences
 * file as a path-to-name pair and turns each into a RadioDataModel. When that file holds no
 * entries, the no-connection panel is shown instead of the list. Back navigation opens
 * MainActivity rather than returning to the previous screen.
 */
package jalnetix.quranradio.ui.recordings;

import app.list.RecordingsAdapter;
import app.radio.ui.recordings.NoConnectionListener;
import app.radio.utils.AppHelper;
import app.radio.utils.BaseActivity;

import jalnetix.quranradio.R;
import jalnetix.quranradio.pojo.RadioDataModel;
import jalnetix.quranradio.ui.main.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class RecordsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These run before setContentView, so whatever they set is already in place when the
        // layout inflates.
        AppHelper.applyTheme(this);
        AppCompatDelegate.setDefaultNightMode(AppHelper.getNightMode(this));
        AppHelper.applyLanguage(this);
        setContentView(R.layout.activity_records);






        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.recordings));
        ImageView toolbarImage = findViewById(R.id.toolbar_image);
        toolbarImage.setImageResource(R.drawable.ic_baseline_record);






        LinearLayout noConnectionLayout = findViewById(R.id.no_connection_layout);

        Button noConnectionButton = findViewById(R.id.no_connection_btn);
        noConnectionButton.setOnClickListener(new NoConnectionListener(this));





        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        RecordingsAdapter adapter = new RecordingsAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);








        SharedPreferences preferences = getSharedPreferences("jalnetix.quranradio.utils.RECORDINGS", Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();

        ArrayList<RadioDataModel> recordings = new ArrayList<>();

        // Each key is a file path and its value is the display name; the cast throws
        // ClassCastException if any stored value is not a String.
        for(String path : all.keySet()){
            String name = (String) all.get(path);
            RadioDataModel recording = new RadioDataModel(name,path);
            recordings.add(recording);
        }

        // With no entries the list is made INVISIBLE, which keeps its space in the layout, and the
        // no-connection panel takes its place.
        if(recordings.size() == 0){
            noConnectionLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // Starting MainActivity and finishing removes this screen from the back stack, so Back
        // never returns here.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
}
