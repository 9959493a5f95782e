/*
 * Toggles whether a station is a favourite and swaps the row's heart icon to match: red after
 * adding, white after removing. The choice follows the stored preference at click time, not the
 * icon.
 */
package app.list;

import jalnetix.quranradio.R;

import android.view.View;

public final class FavoriteClickListener implements View.OnClickListener {

    /**
     * The adapter supplies the PlaybackPrefs instance it last created in onBindViewHolder.
     */
    public final RadioAdapter adapter;
    public final String url;
    public final RadioAdapter.RadioViewHolder holder;
    public final String name;

    // Toggles the station's favourite state and its icon.
    @Override
    public final void onClick(View v) {
        if (adapter.prefs.isFavourite(url)) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_baseline_favorite_white);
            adapter.prefs.removeFavourite(url);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.ic_baseline_favorite_red);
            adapter.prefs.addFavourite(url, name);
        }
    }
    
    public FavoriteClickListener(RadioAdapter adapter, String url, RadioAdapter.RadioViewHolder holder, String name) {
        this.adapter = adapter;
        this.url = url;
        this.holder = holder;
        this.name = name;
    }

}
