/*
 * Lists channel categories and, when a category row gains focus or is clicked, fills a separate
 * channel list with that category's channels sorted by numeric id. The caller passes in the
 * ChannelAdapter and its RecyclerView. Each selection calls updateChannels with the id of the
 * channel currently playing, then posts a scroll to the position the channel adapter reports. A
 * category whose title equals the all-channels string resource instead gets the channels of every
 * category merged and sorted.
 */
package com.lorvevik.playone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playone.R;
import com.lorvevik.playone.model.Channel;
import com.lorvevik.playone.model.LiveTv;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final List<LiveTv> categories;
    private final Context context;
    private final ChannelAdapter channelAdapter;
    private final RecyclerView channelsRecyclerView;

    public CategoryAdapter(Context context, List<LiveTv> categories, ChannelAdapter channelAdapter, RecyclerView channelsRecyclerView) {
        this.context = context;
        this.categories = categories;
        this.channelAdapter = channelAdapter;
        this.channelsRecyclerView = channelsRecyclerView;
    }

    /**
     * Merges the channels of every category in list order, skipping categories whose channel list
     * is null, then sorts the merged list; a channel found in two categories appears twice.
     */
    private List<Channel> getAllChannels() {
        List<Channel> allChannels = new ArrayList<>();
        for (LiveTv category : categories) {
            // Verifica se a categoria contém canais antes de adicionar
            if (category.getChannels() != null) {
                allChannels.addAll(category.getChannels());
            }
        }
        return sortChannelsById(allChannels); // Ordena os canais globais
    }

    /**
     * Sorts in place by the numeric value of getLiveTvId, so ids "9" and "10" order as 9 then 10
     * rather than by text; a non-numeric id makes Integer.parseInt throw NumberFormatException.
     */
    private List<Channel> sortChannelsById(List<Channel> channels) {
        // Categorias sem canais resultam em lista vazia
        if (channels == null) {
            return new ArrayList<>();
        }
        channels.sort((channel1, channel2) ->
                Integer.compare(Integer.parseInt(channel1.getLiveTvId()), Integer.parseInt(channel2.getLiveTvId())));
        return channels;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        LiveTv category = categories.get(position);
        holder.bind(category);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);

            // Focus drives selection for remote or keyboard navigation: gaining focus highlights
            // the row and loads its channels, while losing it clears the background and elevation.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_item_bg_canal));
                    v.setElevation(10);

                    // NO_POSITION means the row is not currently bound to a data item, for example
                    // while a layout change is pending, so nothing is loaded.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        LiveTv selectedCategory = categories.get(position);
                        String currentPlayingChannelId = channelAdapter.getCurrentPlayingChannelId();

                        // Verifica se é a categoria de todos os canais
                        if (context.getString(R.string.all_channels).equals(selectedCategory.getTitle())) {
                            channelAdapter.updateChannels(getAllChannels(), currentPlayingChannelId); // Atualiza os canais com todos
                        } else {
                            channelAdapter.updateChannels(sortChannelsById(selectedCategory.getChannels()), currentPlayingChannelId); // Atualiza os canais da categoria selecionada
                        }

                        // Posting defers the scroll to a later pass of the view's message queue,
                        // so getCurrentChannelPosition is read after updateChannels has run; no
                        // scroll happens when it reports NO_POSITION.
                        channelsRecyclerView.post(() -> {
                            if (channelAdapter.getCurrentChannelPosition() != RecyclerView.NO_POSITION) {
                                channelsRecyclerView.scrollToPosition(channelAdapter.getCurrentChannelPosition());
                            }
                        });
                    }
                } else {
                    v.setElevation(0);
                    v.setBackground(null);
                }
            });

            // Clicks repeat the focus path without the highlight, so touch selection loads the
            // same channels.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    LiveTv selectedCategory = categories.get(position);
                    String currentPlayingChannelId = channelAdapter.getCurrentPlayingChannelId();

                    if (context.getString(R.string.all_channels).equals(selectedCategory.getTitle())) {
                        channelAdapter.updateChannels(getAllChannels(), currentPlayingChannelId);
                    } else {
                        channelAdapter.updateChannels(sortChannelsById(selectedCategory.getChannels()), currentPlayingChannelId);
                    }

                    channelsRecyclerView.post(() -> {
                        if (channelAdapter.getCurrentChannelPosition() != RecyclerView.NO_POSITION) {
                            channelsRecyclerView.scrollToPosition(channelAdapter.getCurrentChannelPosition());
                        }
                    });
                }
            });
        }

        void bind(LiveTv category) {
            categoryName.setText(category.getTitle());
        }
    }
}
