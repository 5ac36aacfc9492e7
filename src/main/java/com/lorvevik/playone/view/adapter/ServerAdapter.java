/*
 * RecyclerView adapter over a list of Video, with one row per video in list order. Each row's
 * TextView is labelled with its one-based position and file type; for example, position 0 with
 * type mp4 reads Servidor 1 (mp4). A click passes the view, the video, its position and the holder
 * to the listener set through setOnItemClickListener.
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
import com.lorvevik.playone.model.Video;

import java.util.List;

/**
 * Rows of the server dialog: "Servidor N (file type)" for each video.
 */
public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.OriginalViewHolder> {
    private final Context context;
    private final List<Video> items;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Video obj, int position, OriginalViewHolder holder);
    }

    /**
     * The type ("movie") names what the videos belong to; the rows look the same for every type.
     */
    public ServerAdapter(Context context, List<Video> items, String type) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @NonNull
    @Override
    public OriginalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OriginalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_server_tv, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OriginalViewHolder holder, int position) {
        Video obj = items.get(position);
        holder.name.setText("Servidor " + (position + 1) + " (" + obj.getFileType() + ")");
        // The listener is called with no null check, so it must be set before any row is clicked.
        // The position is the one captured at bind time.
        holder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(v, obj, position, holder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public OriginalViewHolder(View v) {
            super(v);
            // The root view of item_server_tv must itself be a TextView, or this cast fails.
            name = (TextView) v;
        }
    }
}
