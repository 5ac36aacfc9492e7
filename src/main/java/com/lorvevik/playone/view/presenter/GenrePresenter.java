/*
 * Builds the Leanback cards that show Genre items, using the same layout as the country cards but
 * with genre dimensions and the genre name as the caption. onCreateViewHolder assembles a CardView
 * holding a cropped image and a bottom caption, and wires up its focus behaviour. onBindViewHolder
 * loads the genre image with Glide and sets the name, and onUnbindViewHolder cancels the image
 * load and empties the caption before the card is reused. ViewHolderWithText reaches the children
 * through the ids assigned at creation.
 */
package com.lorvevik.playone.view.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.Genre;

public class GenrePresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final Context context = parent.getContext();
        final CardView cardView = new CardView(context);

        Resources resources = parent.getResources();
        // Genre cards take their own width and height resources, so they can be sized apart from
        // the country cards.
        int cardWidth = resources.getDimensionPixelSize(R.dimen.genre_card_width);
        int cardHeight = resources.getDimensionPixelSize(R.dimen.genre_card_height);

        cardView.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // The radius is given in pixels, not dp.
        cardView.setRadius(10);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setId(R.id.image);

        // Added before the caption so that the caption is drawn over the image.
        cardView.addView(imageView);

        TextView textView = new TextView(context);
        // This id and the image id are how ViewHolderWithText finds the views, so they must match
        // the lookups there.
        textView.setId(R.id.text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
        textView.setTextColor(Color.WHITE);
        Typeface customFont = ResourcesCompat.getFont(context, R.font.bebasneue_regular);
        textView.setTypeface(customFont);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); // Set text size in SP

        // Matching the parent's width and anchoring to the bottom turns the caption into a strip
        // over the lower part of the image.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        cardView.addView(textView, params);

        // On focus the card scales to 110% over 150 ms and the caption takes the highlight colour.
        // On losing focus both go back to the values set above, so the two branches must stay in
        // step with the creation code.
        cardView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.rosa_duosat));
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
            }
        });

        return new ViewHolderWithText(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Every item in the row must be a Genre, or the cast throws ClassCastException.
        Genre genre = (Genre) item;
        ViewHolderWithText vh = (ViewHolderWithText) viewHolder;

        Glide.with(viewHolder.view.getContext())
                .load(genre.getImageUrl())
                .into(vh.imageView);
        vh.textView.setText(genre.getName());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ViewHolderWithText vh = (ViewHolderWithText) viewHolder;
        // Cancelling the Glide request stops a late image from a previous genre appearing on a
        // recycled card.
        Glide.with(viewHolder.view.getContext()).clear(vh.imageView);
        vh.textView.setText("");
    }

    /**
     * Holds the two child views so that binding does not have to search the card each time.
     */
    private class ViewHolderWithText extends ViewHolder {
        ImageView imageView;
        TextView textView;

        public ViewHolderWithText(CardView view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            textView = view.findViewById(R.id.text);
        }
    }
}
