/*
 * Binds a list of Subtitle objects to RecyclerView rows, and forwards a row's click to one
 * listener with the clicked view, the subtitle, its position and the holder. The caller builds the
 * adapter with a context and the list, then sets the listener with setListener. onCreateViewHolder
 * inflates item_server_tv for each row, and onBindViewHolder writes the subtitle's label into it.
 */
package com.lorvevik.playone.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playone.R;
import com.lorvevik.playone.model.movieDetails.Subtitle;

import java.util.List;

/**
 * Rows of the subtitle dialog, one label per subtitle.
 */
public class SubtitleListAdapter extends RecyclerView.Adapter<SubtitleListAdapter.SubtitleViewHolder> {
    private final Context context;
    private final List<Subtitle> items;
    /**
     * Set through setListener and read only when a row is clicked, so it must be set before the
     * first click.
     */
    private OnSubtitleItemClickListener listener;

    public interface OnSubtitleItemClickListener {
        void onSubtitleItemClick(View view, Subtitle obj, int position, SubtitleViewHolder holder);
    }

    public SubtitleListAdapter(Context context, List<Subtitle> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnSubtitleItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params,
        // while the RecyclerView attaches the view itself.
        return new SubtitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_server_tv, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
        Subtitle obj = items.get(position);
        holder.name.setText(obj.getLabel());
        // The lambda reads the listener field at click time, so a listener set after binding still
        // gets the click; the position passed is the one at bind time.
        holder.itemView.setOnClickListener(v -> listener.onSubtitleItemClick(v, obj, position, holder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public SubtitleViewHolder(View v) {
            super(v);
            // The cast needs item_server_tv's root view to be a TextView; any other root throws
            // ClassCastException when the row is created.
            name = (TextView) v;
        }
    }
}
