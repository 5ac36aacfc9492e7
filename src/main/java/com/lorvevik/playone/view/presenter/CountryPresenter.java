/*
 * Builds the Leanback cards that show CountryModel items: a fixed-size CardView with a cropped
 * image and a caption strip along its bottom edge. onCreateViewHolder assembles the views and the
 * focus behaviour once per card. onBindViewHolder fills a card with the item's image URL (loaded
 * by Glide) and its description. onUnbindViewHolder clears both, so a recycled card shows nothing
 * of its previous item. ViewHolderWithText finds the two children by the ids given to them at
 * creation, so those ids must stay in step.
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
import com.lorvevik.playone.model.CountryModel;

public class CountryPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final Context context = parent.getContext();
        final CardView cardView = new CardView(context);

        // Card size comes from dimension resources, so every country card has the same pixel size
        // whatever its image.
        Resources resources = parent.getResources();
        int cardWidth = resources.getDimensionPixelSize(R.dimen.country_card_width);
        int cardHeight = resources.getDimensionPixelSize(R.dimen.country_card_height);

        cardView.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // CardView takes the corner radius in pixels, not dp, so the rounding looks smaller on
        // denser screens.
        cardView.setRadius(10);

        ImageView imageView = new ImageView(context);
        // CENTER_CROP scales the image until it covers the whole card and crops the overflow, so
        // images of any aspect ratio fill the fixed card without gaps.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ViewHolderWithText looks the image up by this id, so the two must match.
        imageView.setId(R.id.image);
        // CardView stacks its children like a FrameLayout, and later children draw on top, so the
        // image must be added before the caption to sit underneath it.
        cardView.addView(imageView);

        TextView textView = new TextView(context);
        textView.setId(R.id.text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // This is the colour the focus listener restores when the card loses focus, so both places
        // must use the same resource.
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
        textView.setTextColor(Color.WHITE);
        Typeface customFont = ResourcesCompat.getFont(context, R.font.bebasneue_regular);
        textView.setTypeface(customFont);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); // Set text size in SP

        // Full width, wrapped height and bottom gravity make the caption a band across the lower
        // edge of the image.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        cardView.addView(textView, params);

        // Focus grows the card by 10% over 150 ms and highlights the caption. Losing focus
        // restores the scale and the grey the caption was created with.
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
        // The cast assumes every item in the row is a CountryModel; any other type throws
        // ClassCastException.
        CountryModel country = (CountryModel) item;
        ViewHolderWithText vh = (ViewHolderWithText) viewHolder;

        // Glide ties the request to the card's context and fills the ImageView asynchronously, so
        // the image may appear after the text.
        Glide.with(viewHolder.view.getContext())
                .load(country.getImageUrl())
                .into(vh.imageView);
        vh.textView.setText(country.getDescription());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ViewHolderWithText vh = (ViewHolderWithText) viewHolder;
        // Clearing cancels any pending load, so a slow image for the old item cannot land on a
        // card that has been reused for another.
        Glide.with(viewHolder.view.getContext()).clear(vh.imageView);
        vh.textView.setText("");
    }

    /**
     * The child views are looked up once here, so binding does not search the card each time.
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
