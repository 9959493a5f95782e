/*
 * Handles the confirm button of the remove-recording dialog. It deletes the recording's file,
 * drops its entry from the recordings preferences store and removes the row from the adapter. It
 * then recreates the activity so the list is rebuilt from that store.
 */
package app.list;

import app.radio.utils.PlaybackPrefs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.File;

public final class ConfirmRemoveListener implements DialogInterface.OnClickListener {

    public final RecordingsAdapter adapter;
    public final int position;
    public final Activity activity;

    // Deletes the recording file and its stored entry, then restarts the activity.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The stored URL is used as a local file path. Both reads of the URL happen before the
        // list entry is removed, since position would then point at the next item.
        File file = new File(adapter.recordings.get(position).getUrl());
        if (file.exists()) file.delete();

        PlaybackPrefs prefs = adapter.prefs;
        String url = adapter.recordings.get(position).getUrl();
        // Opens the same store that RecordingsAdapter loads its list from, keyed by recording URL,
        // so removing this key drops the recording from the next load.
        prefs.preferences = prefs.context.getSharedPreferences("jalnetix.quranradio.utils.RECORDINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.remove(url);
        editor.apply();

        adapter.recordings.remove(position);
        adapter.notifyItemRemoved(position);
        int size = adapter.recordings.size();
        adapter.notifyItemRangeChanged(position, size);

        // Restarting with the same intent builds a fresh adapter, so positions captured by other
        // rows' listeners are replaced rather than reused.
        activity.finish();
        activity.startActivity(activity.getIntent());
    }

    public ConfirmRemoveListener(RecordingsAdapter adapter, int position, Activity activity) {
        this.adapter = adapter;
        this.position = position;
        this.activity = activity;
    }

}
