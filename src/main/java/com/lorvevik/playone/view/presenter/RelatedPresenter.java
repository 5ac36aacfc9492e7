/*
 * Shows related movies as cards inflated from custom_card_view_related, filling the title, rating,
 * poster and age badge from each RelatedMovie. Posters load through Picasso into a holder-owned
 * Target that draws the bitmap into the card image, with the logo drawable as the fallback.
 * Clicking a card starts VideoDetailsActivity for that movie with a shared-element transition on
 * the poster, then finishes the current activity. The constructor's Activity goes into a static
 * field that the holders and the target also read, so the presenter must be constructed before any
 * holder is created.
 */
package com.lorvevik.playone.view.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playone.R;
import com.lorvevik.playone.model.movieDetails.RelatedMovie;
import com.lorvevik.playone.view.VideoDetailsActivity;
import com.lorvevik.playone.view.fragments.VideoDetailsFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class RelatedPresenter extends Presenter {

    /**
     * Because this field is static, every instance and both nested types read the Activity passed
     * to the most recent constructor.
     */
    static private Activity mContext;

    /**
     * Base card size in pixels. updateCardViewImage decodes images at twice these values.
     */
    private static int CARD_WIDTH = 185;
    private static int CARD_HEIGHT = 278;

    public RelatedPresenter(Activity context) {
        mContext = context;
    }

    @Override
    public RelatedPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the row adds the view itself. The parent only supplies
        // layout params for inflation.
        View view = layoutInflater.inflate(R.layout.custom_card_view_related, parent, false);
        return new RelatedPresenter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        final RelatedMovie video = (RelatedMovie) item;
        final ViewHolder vh = (RelatedPresenter.ViewHolder) viewHolder;

        vh.mTitleText.setText(video.getTitle());
        // The rating is shown in full as String.valueOf prints it, with no shortening.
        vh.mRatingText.setText(String.valueOf(video.getRating()));
        vh.updateCardViewImage(video.getThumbnailUrl());
        vh.updateCardViewIdade(video.getIdade());
        // Each bind sets a fresh listener that replaces the old one, so a recycled card opens the
        // movie it currently shows.
        vh.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, VideoDetailsActivity.class);
                intent.putExtra("id", video.getVideosId());
                intent.putExtra("type", video.getType());
                intent.putExtra("thumbImage", video.getThumbnailUrl());
                // The poster view is the shared element, tagged with
                // VideoDetailsFragment.TRANSITION_NAME, so the new screen can animate from it.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        mContext,
                        vh.mImageView,
                        VideoDetailsFragment.TRANSITION_NAME)
                        .toBundle();

                // The cast on the next line requires the constructor's Activity to be a
                // VideoDetailsActivity, or the click throws ClassCastException. Finishing removes
                // the current details screen instead of stacking the new one on top of it.
                mContext.startActivity(intent, bundle);

                ((VideoDetailsActivity) mContext).finish();

            }
        });
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Nothing to do here
    }

    /**
     * Holds the inflated card's views, plus a per-holder Picasso target and fallback drawable.
     */
    class ViewHolder extends Presenter.ViewHolder {
        private CardView mCardView;
        private ImageView mImageView;
        private TextView mTitleText;
        private TextView mRatingText;
        private ImageView mIdadeImageView; // Para exibir a idade
        /**
         * Kept as a field because Picasso holds targets weakly. A target referenced only by its
         * request could be collected before the image arrives.
         */
        private PicassoImageCardViewTarget mImageCardViewTarget;
        private Drawable mDefaultCardImage;


        public ViewHolder(View view) {
            super(view);
            mCardView = view.findViewById(R.id.card_view);
            mImageView = view.findViewById(R.id.main_image);
            mTitleText = view.findViewById(R.id.title_text);
            mRatingText = view.findViewById(R.id.rating_text);
            mIdadeImageView = view.findViewById(R.id.idade_image);
            mImageCardViewTarget = new PicassoImageCardViewTarget(mImageView);
            // Reads the static mContext, so the presenter's constructor must have run before any
            // holder is built.
            mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.logo);
            Typeface customFont = ResourcesCompat.getFont(mContext, R.font.bebasneue_regular);

            mTitleText.setTypeface(customFont);
            mRatingText.setTypeface(customFont);
        }

        public CardView getCardView() {
            return mCardView;
        }

        /**
         * The image is decoded at 370 x 556 pixels (twice 185 x 278) and then center-cropped to
         * fill exactly. Failed loads show R.drawable.logo, and so does an empty URL, which Picasso
         * rejects.
         */
        protected void updateCardViewImage(String url) {
            // Only the empty string is caught here; a null URL fails the equals test and goes to
            // Picasso.
            if ("".equals(url)) {
                // Cancelling first stops an earlier load on this recycled holder from completing
                // later and replacing the fallback.
                Picasso.get().cancelRequest(mImageCardViewTarget);
                mImageCardViewTarget.onBitmapFailed(null, mDefaultCardImage);
                return;
            }
            Picasso.get()
                    .load(url)
                    .resize(CARD_WIDTH * 2, CARD_HEIGHT * 2)
                    .centerCrop()
                    .error(mDefaultCardImage)
                    .into(mImageCardViewTarget);
        }

        /**
         * "PG", "Livre" and "L" share one image. A null or empty value hides the badge, and so does
         * one that matches no case.
         */
        protected void updateCardViewIdade(String idade) {
            // Each matching case sets an image and then reaches the VISIBLE call below. The
            // default case returns early, which skips that call.
            if (idade != null && !idade.isEmpty()) {
                switch (idade) {
                    case "PG":
                        mIdadeImageView.setImageResource(R.drawable.livre);
                        break;
                    case "Livre":
                        mIdadeImageView.setImageResource(R.drawable.livre);
                        break;
                    case "L":
                        mIdadeImageView.setImageResource(R.drawable.livre);
                        break;
                    case "10":
                        mIdadeImageView.setImageResource(R.drawable.ic_10);
                        break;
                    case "12":
                        mIdadeImageView.setImageResource(R.drawable.ic_12);
                        break;
                    case "14":
                        mIdadeImageView.setImageResource(R.drawable.ic_14);
                        break;
                    case "16":
                        mIdadeImageView.setImageResource(R.drawable.ic_16);
                        break;
                    case "18":
                        mIdadeImageView.setImageResource(R.drawable.ic_18);
                        break;
                    default:
                        mIdadeImageView.setVisibility(View.GONE);
                        return;
                }
                // Needed because a recycled holder may have been hidden by an earlier bind.
                mIdadeImageView.setVisibility(View.VISIBLE);
            } else {
                mIdadeImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static nested class, so it touches no holder state: it only writes into the ImageView it was
     * given, using the static mContext for resources.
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
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Wrapping with the Activity's resources gives the drawable that display's density.
            Drawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            mImageView.setImageDrawable(bitmapDrawable);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // updateCardViewImage also calls this directly for an empty URL, passing a null
            // exception.
            mImageView.setImageDrawable(errorDrawable);
        }
    }
}
