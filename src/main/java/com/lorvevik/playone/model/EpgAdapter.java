/*
 * Displays EPG programs in a RecyclerView, one row per program with its title and a "start - end"
 * time line. The list is held by reference and replaced through setEpgPrograms, which triggers a
 * full rebind. onCreateViewHolder inflates a row and caches its text views in EpgViewHolder, so
 * onBindViewHolder only sets text.
 */
package com.lorvevik.playone.model;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playone.R;

import java.util.List;

public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgViewHolder> {
    private List<EpgProgram> epgPrograms;

    /**
     * Expects a non-null list, since its size is read for the log before it is stored.
     */
    public EpgAdapter(List<EpgProgram> epgPrograms) {
        Log.d("EpgAdapterjava", "Número de programas no Adapter: " + epgPrograms.size());
        this.epgPrograms = epgPrograms;
    }

    @NonNull
    @Override
    public EpgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.epg_item_layout, parent, false);
        return new EpgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EpgViewHolder holder, int position) {
        EpgProgram program = epgPrograms.get(position);
        Log.d("EpgAdapterjava", "Vinculando dados ao ViewHolder. Posição: " + position + ", Título: " + program.getTitle());
        holder.programTitle.setText(program.getTitle());
        // Start and end are joined as given, so 20:00 and 21:30 show as "20:00 - 21:30"; the times
        // are neither parsed nor reformatted.
        holder.programTime.setText(String.format("%s - %s", program.getStartTime(), program.getEndTime()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return epgPrograms != null ? epgPrograms.size() : 0;
    }

    public void setEpgPrograms(List<EpgProgram> epgPrograms) {
        Log.d("EpgAdapterjava", "Atualizando programas de EPG. Quantidade de programas: " + epgPrograms.size());
        this.epgPrograms = epgPrograms;
        // Every row is rebound, because the new list is not compared with the old one.
        notifyDataSetChanged();
    }

    static class EpgViewHolder extends RecyclerView.ViewHolder {
        TextView programTitle;
        TextView programTime;
        TextView programDescription;

        EpgViewHolder(View itemView) {
            super(itemView);
            programTitle = itemView.findViewById(R.id.epg_program_title);
            programTime = itemView.findViewById(R.id.epg_program_time);
            programDescription = itemView.findViewById(R.id.epg_program_description);
        }
    }
}
