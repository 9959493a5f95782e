/*
 * Lists saved recordings, loaded once at construction from the recordings preferences store.
 * Tapping a row's name opens the recording in the player through RecordingClickListener. Its
 * remove icon opens a confirmation dialog through ShowRemoveDialogListener, whose confirm handler
 * edits recordings, the store and the file, then restarts the activity.
 */
package app.list;

import jalnetix.quranradio.R;
import jalnetix.quranradio.pojo.RadioDataModel;

import app.radio.utils.PlaybackPrefs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.RecordingViewHolder> {

    public final Context context;
    public final PlaybackPrefs prefs;
    /**
     * This list is also the playlist handed to the player and the list ConfirmRemoveListener
     * removes from by position.
     */
    public final ArrayList<RadioDataModel> recordings;

    @Override
    public RecordingsAdapter.RecordingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RecordingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recordings_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecordingsAdapter.RecordingViewHolder holder, final int position) {
        holder.nameView.setText(recordings.get(position).getName());
        holder.nameView.setSelected(true);

        // The context must be an Activity, because the listeners use it to start the player and to
        // restart after a removal.
        Activity activity = (Activity) context;

        // Listeners capture the bind-time position, which stays valid because removal restarts the
        // activity instead of rebinding rows.
        holder.nameView.setOnClickListener(new RecordingClickListener(this, position, activity));

        holder.removeIcon.setOnClickListener(new ShowRemoveDialogListener(this, position, activity));

    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    public static class RecordingViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView removeIcon;

        public RecordingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.radio_name);
            removeIcon = itemView.findViewById(R.id.remove_icon);
        }
    }

    public RecordingsAdapter(Context context) {
        this.context = context;
        prefs = new PlaybackPrefs(context);
        // This is the same string ConfirmRemoveListener opens as the preferences store it removes
        // recordings from.
        recordings = prefs.getList("jalnetix.quranradio.utils.RECORDINGS");
    }

}
