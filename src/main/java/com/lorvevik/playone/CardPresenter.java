/*
 * Binds VideoContent items to inflated custom_card_view cards. onCreateViewHolder stores the
 * parent's context in a static field and then builds a ViewHolder, whose constructor reads that
 * field to load the fallback drawable and the font. onBindViewHolder pushes each item field into
 * the holder: the thumbnail goes to Picasso, the title and the shortened rating go to text views,
 * the age value picks a drawable or hides the image, and the type label is derived from
 * getIsTvseries.
 */
package com.lorvevik.playone;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playone.model.VideoContent;
import com.squareup.picasso.Picasso;

public class CardPresenter extends Presenter {

    /**
     * Static, so all presenter instances share it and it holds the most recent parent's context;
     * it must be set before any ViewHolder is constructed.
     */
    private static Context mContext;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Must precede new ViewHolder below, because the constructor reads mContext; on the first
        // call it would still be null.
        mContext = parent.getContext();
        View cardView =
                LayoutInflater.from(mContext).inflate(R.layout.custom_card_view, parent, false);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        // Every item bound here must be a VideoContent, or this cast throws ClassCastException.
        VideoContent videoContent = (VideoContent) item;
        ViewHolder mViewHolder = (ViewHolder) viewHolder;
        mViewHolder.updateCardViewImage(videoContent.getThumbnailUrl());
        mViewHolder.updateCardViewTitle(videoContent.getTitle());
        mViewHolder.updateCardViewRating(String.valueOf(videoContent.getRating()));
        mViewHolder.updateCardViewIdade(String.valueOf(videoContent.getIdade()));
        // Descrição do tipo
        String type = videoContent.getIsTvseries().equals("0") ? "Filme" : "Série";
        // getIsTvseries must not be null because equals is called on it; any value other than "0"
        // is labelled "Série".
        mViewHolder.mTypeText.setText(type);
    }

    /**
     * Nothing is cleared on unbind; the next bind overwrites the image, the texts and the age
     * image visibility.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {}

    static class ViewHolder extends Presenter.ViewHolder {
        private final TextView titleText;
        private final TextView ratingText;
        private final ImageView mainImage;
        private final ImageView idadeImage;
        private final Drawable mDefaultCardImage;
        private final Typeface customFont;
        private final TextView mTypeText;

        public ViewHolder(View view) {
            super(view);
            mainImage = view.findViewById(R.id.main_image);
            titleText = view.findViewById(R.id.title_text);
            ratingText = view.findViewById(R.id.rating_text);
            idadeImage = view.findViewById(R.id.idade_image);
            // Loaded once per holder and used by Picasso as the error image.
            mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.logo);

            // The font is applied only to the title and the rating; mTypeText keeps its layout
            // font.
            customFont = ResourcesCompat.getFont(mContext, R.font.bebasneue_regular);
            titleText.setTypeface(customFont);
            ratingText.setTypeface(customFont);
            mTypeText = view.findViewById(R.id.tv_type);
        }

        /**
         * Shows the placeholder while loading and mDefaultCardImage if loading fails. An empty URL,
         * which Picasso rejects, goes as null: no request, and the placeholder shows.
         */
        public void updateCardViewImage(String url) {
            Picasso.get()
                    .load("".equals(url) ? null : url)
                    .placeholder(R.drawable.poster_placeholder)
                    .error(mDefaultCardImage)
                    .into(mainImage);
        }

        public void updateCardViewTitle(String title) {
            titleText.setText(title);
        }

        protected void updateCardViewRating(String rating) {
            // Truncates, not rounds: "7.25" becomes "7.2" and "10.0" becomes "10."; strings of
            // three or fewer characters pass unchanged.
            if (rating.length() > 3) rating = rating.substring(0, 3);
            ratingText.setText(rating);
        }

        protected void updateCardViewIdade(String idade) {
            // Null and empty values both hide the image in the else branch.
            if (idade != null && !idade.isEmpty()) {
                // Any other non-empty value hides the view, so a recycled card shows no earlier
                // item's image.
                switch (idade) {
                    // "L", "Livre" and "PG" all show the same livre drawable.
                    case "L":
                        idadeImage.setImageResource(R.drawable.livre);
                        break;
                    case "Livre":
                        idadeImage.setImageResource(R.drawable.livre);
                        break;
                    case "PG":
                        idadeImage.setImageResource(R.drawable.livre);
                        break;
                    case "10":
                        idadeImage.setImageResource(R.drawable.ic_10);
                        break;
                    case "12":
                        idadeImage.setImageResource(R.drawable.ic_12);
                        break;
                    case "14":
                        idadeImage.setImageResource(R.drawable.ic_14);
                        break;
                    case "16":
                        idadeImage.setImageResource(R.drawable.ic_16);
                        break;
                    case "18":
                        idadeImage.setImageResource(R.drawable.ic_18);
                        break;
                    default:
                        idadeImage.setVisibility(View.GONE);
                        return;
                }
                // Only reached after a case matched, because the default returns early and keeps
                // the view GONE.
                idadeImage.setVisibility(View.VISIBLE);
            } else {
                idadeImage.setVisibility(View.GONE);
            }
        }
    }
}
