/*
 * Shows radio stations in a RecyclerView with search filtering, a favourite toggle and
 * tap-to-play. radios holds what is displayed, while allRadios keeps the full set the filter
 * searches. Each bound row gets a PlayClickListener and a FavoriteClickListener, which read this
 * adapter's fields, including the PlaybackPrefs created on each bind.
 */
package app.list;

import jalnetix.quranradio.R;
import jalnetix.quranradio.pojo.RadioDataModel;

import app.radio.utils.PlaybackPrefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.RadioViewHolder> implements Filterable {

    public final Context context;
    /**
     * This is the displayed list. publishResults clears and refills it in place, so with the
     * three-argument constructor the caller's list changes too.
     */
    public ArrayList<RadioDataModel> radios = new ArrayList<>();
    public final String listType;
    public PlaybackPrefs prefs;
    /**
     * This is a separate copy taken at construction, so clearing radios during filtering loses
     * nothing. With the two-argument constructor it copies the empty initial list.
     */
    public final ArrayList<RadioDataModel> allRadios;

    public final Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            List<RadioDataModel> filteredList = new ArrayList<>();

            // A null or empty query restores every station. A query of only spaces passes this
            // check, but it trims to an empty pattern, which every name contains.
            if (charSequence == null || charSequence.length() == 0)
                filteredList.addAll(allRadios);
            else {
                // Matching is a case-insensitive substring test on the trimmed query: " Cairo "
                // becomes "cairo" and matches a station named "Radio Cairo".
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (RadioDataModel radio : allRadios)
                    if (radio.getName().toLowerCase().contains(filterPattern))
                        filteredList.add(radio);
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            radios.clear();
            // The raw cast holds because performFiltering always stores an ArrayList.
            radios.addAll((ArrayList) filterResults.values);
            // The whole list is redrawn because the filtered set can differ at any position.
            notifyDataSetChanged();
        }
    };


    @Override
    public RadioAdapter.RadioViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new RadioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, final int position) {

        // A new PlaybackPrefs is made on each bind and stored in the field that the row listeners
        // read at click time.
        prefs = new PlaybackPrefs(context);

        final String url = radios.get(position).getUrl();
        String name = radios.get(position).getName();
        holder.nameView.setText(name);
        holder.nameView.setSelected(true);

        // The bind-time position is captured, and PlayClickListener saves it as the index into
        // radios.
        holder.card.setOnClickListener(new PlayClickListener(this, position));

        // The icon is reset to white first because holders are reused. Without this, a recycled
        // row could keep a previous station's red heart.
        holder.favoriteIcon.setImageResource(R.drawable.ic_baseline_favorite_white);
        holder.favoriteIcon.setOnClickListener(new FavoriteClickListener(this, url, holder, name));

        if (prefs.isFavourite(url))
            holder.favoriteIcon.setImageResource(R.drawable.ic_baseline_favorite_red);

    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public static class RadioViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView favoriteIcon;
        public final MaterialCardView card;

        public RadioViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.radio_name);
            // The favourite button uses the remove_icon id from the radio_item layout.
            favoriteIcon = itemView.findViewById(R.id.remove_icon);
            card = itemView.findViewById(R.id.card_item);
        }
    }

    public RadioAdapter(Context context, String listType) {
        this.context = context;
        this.listType = listType;
        allRadios = new ArrayList<>(radios);
    }

    public RadioAdapter(Context context, String listType, ArrayList<RadioDataModel> radios) {
        this.context = context;
        this.radios = radios;
        this.listType = listType;
        allRadios = new ArrayList<>(radios);
    }

}
