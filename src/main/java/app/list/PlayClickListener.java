/*
 * Starts playback of a tapped station by saving the list type, the adapter's displayed (possibly
 * filtered) list and the tapped index into PlaybackPrefs, then opening PlayerActivity.
 */
package app.list;

import jalnetix.quranradio.ui.player.PlayerActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class PlayClickListener implements View.OnClickListener {

    public final RadioAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View v) {
        // The adapter's context must be an Activity, or this cast throws.
        Activity activity = (Activity) adapter.context;
        Intent intent = new Intent(adapter.context.getApplicationContext(), PlayerActivity.class);
        // Any list type other than FAVOURITES is saved as STATIONS.
        adapter.prefs.setListType(
                adapter.listType.equals("FAVOURITES") ?
                        "FAVOURITES" :
                        "STATIONS"
        );
        adapter.prefs.setPlaylist(adapter.radios);
        adapter.prefs.setCurrentIndex(position);
        activity.startActivity(intent);
    }

    public PlayClickListener(RadioAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

}
