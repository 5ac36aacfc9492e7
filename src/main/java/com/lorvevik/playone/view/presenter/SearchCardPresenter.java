/*
 * Shows search results as cards from the same custom_card_view_related layout, filling the poster,
 * title, shortened rating and age badge from each SearchContent. onCreateViewHolder stores the
 * parent's context in a static field before building the holder; the holder's constructor and the
 * Picasso target both read that field. Posters load through Picasso into a target held by the
 * holder, with the logo drawable used on failure or for an empty URL. Unbinding leaves the views
 * untouched, so each bind must overwrite every field it shows.
 */
package com.lorvevik.playone.view.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playone.R;
import com.lorvevik.playone.model.SearchContent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SearchCardPresenter extends Presenter {

    /**
     * Static and overwritten by every onCreateViewHolder call, so all holders and targets share
     * the context of the latest parent.
     */
    static private Context mContext;

    private static int CARD_WIDTH = 185;
    private static int CARD_HEIGHT = 278;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // This must come before the ViewHolder construction below, whose constructor loads the
        // fallback drawable from mContext.
        mContext = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.custom_card_view_related, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        SearchContent searchContent = (SearchContent) item;
        final ViewHolder vh = (SearchCardPresenter.ViewHolder) viewHolder;
        vh.updateCardViewImage(searchContent.getThumbnailUrl());
        vh.updateCardViewTitle(searchContent.getTitle());

        // The rating becomes text before formatting; a rating of 7.25 prints as "7.25" and
        // updateCardViewRating cuts it to "7.2".
        String rating = String.valueOf(searchContent.getRating());
        vh.updateCardViewRating(rating);
        // If getIdade() returns null, String.valueOf produces the text "null", which matches no
        // case and hides the badge.
        vh.updateCardViewIdade(String.valueOf(searchContent.getIdade()));
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Nothing to do here
    }

    class ViewHolder extends Presenter.ViewHolder {
        private CardView mCardView;
        private ImageView mainImageView;
        private TextView titleText;
        private TextView ratingText;
        private ImageView idadeImage;
        /**
         * Held by the holder because Picasso keeps only a weak reference to a Target, and an
         * otherwise unreferenced target could be collected mid-load.
         */
        private PicassoImageCardViewTarget mImageCardViewTarget;
        private Drawable mDefaultCardImage;

        public ViewHolder(View view) {
            super(view);
            mCardView = view.findViewById(R.id.card_view);
            mainImageView = view.findViewById(R.id.main_image);
            titleText = view.findViewById(R.id.title_text);
            ratingText = view.findViewById(R.id.rating_text);
            idadeImage = view.findViewById(R.id.idade_image);
            mImageCardViewTarget = new PicassoImageCardViewTarget(mainImageView);
            // Depends on mContext having been set by onCreateViewHolder just before this
            // constructor runs.
            mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.logo);
        }

        public CardView getCardView() {
            return mCardView;
        }

        /**
         * There is no resize, so the bitmap is decoded at source size. Failed loads show
         * R.drawable.logo, and so does an empty URL, which Picasso rejects.
         */
        protected void updateCardViewImage(String url) {
            // Only "" takes this branch; null fails the equals test and is handed to Picasso.
            if ("".equals(url)) {
                // Cancels any load still pending for this recycled holder, so it cannot finish
                // later and overwrite the fallback.
                Picasso.get().cancelRequest(mImageCardViewTarget);
                mImageCardViewTarget.onBitmapFailed(null, mDefaultCardImage);
                return;
            }
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.poster_placeholder)
                    .error(mDefaultCardImage)
                    .into(mImageCardViewTarget
                    );
        }

        protected void updateCardViewTitle(String title) {
            titleText.setText(title);
        }

        // Exibe apenas os três primeiros caracteres da nota
        protected void updateCardViewRating(String rating) {
            String formattedRating = rating;
            // Truncates rather than rounds: "8.75" becomes "8.7" and "10.0" becomes "10.", while
            // strings of three characters or fewer, such as "9.5", pass through unchanged.
            if (rating.length() > 3) {
                formattedRating = rating.substring(0, 3);
            }
            ratingText.setText(formattedRating);
        }

        /**
         * "PG", "Livre" and "L" map to the same image. A value matching a case makes the badge
         * visible; any other value, null or empty hides it.
         */
        protected void updateCardViewIdade(String idade) {
            // Matching cases set an image and continue to the VISIBLE call; the default case
            // returns early, which skips that call.
            if (idade != null && !idade.isEmpty()) {
                switch (idade) {
                    case "PG":
                        idadeImage.setImageResource(R.drawable.livre);
                        break;
                    case "Livre":
                        idadeImage.setImageResource(R.drawable.livre);
                        break;
                    case "L":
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
                // A recycled holder may still be hidden from an earlier bind, so visibility is
                // reset on every match.
                idadeImage.setVisibility(View.VISIBLE);
            } else {
                idadeImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static nested target that writes results only into the ImageView it was built with; it reads
     * the static mContext for resources.
     */
    static class PicassoImageCardViewTarget implements Target {
        private ImageView mImageView;

        public PicassoImageCardViewTarget(ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Não faz nada aqui
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Using the context's resources lets the BitmapDrawable take that display's density.
            Drawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            mImageView.setImageDrawable(bitmapDrawable);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Also invoked directly by updateCardViewImage with a null exception when the URL is
            // empty.
            mImageView.setImageDrawable(errorDrawable);
        }
    }
}
