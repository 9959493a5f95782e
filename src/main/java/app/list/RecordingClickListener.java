/*
 * Plays a saved recording. It marks the list type as RECORDINGS, saves the whole recordings list
 * and the tapped index into PlaybackPrefs, then starts PlayerActivity from the given activity.
 */
package app.list;

import jalnetix.quranradio.ui.player.PlayerActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class RecordingClickListener implements View.OnClickListener {

    public final RecordingsAdapter adapter;
    public final int position;
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        // The application context only names the target class; the activity does the starting.
        Intent intent = new Intent(adapter.context.getApplicationContext(), PlayerActivity.class);
        adapter.prefs.setListType("RECORDINGS");
        adapter.prefs.setPlaylist(adapter.recordings);
        adapter.prefs.setCurrentIndex(position);
        activity.startActivity(intent);
    }

    public RecordingClickListener(RecordingsAdapter adapter, int position, Activity activity) {
        this.adapter = adapter;
        this.position = position;
        this.activity = activity;
    }
    
}
