/*
 * Presents leanback image cards as a fixed account-circle icon on a coloured background, using the
 * IconCardTheme style. Each card gets a focus listener that scales it around its centre between
 * 1.0 and 1.1 over 150 ms. The same listener switches the card between the normal and focused
 * background colours.
 */
package com.lorvevik.playone.view.fragments.testFolder;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;

import com.lorvevik.playone.R;

public class SettingsIconPresenter extends ImageCardViewPresenter {
    private static final int ANIMATION_DURATION = 150;
    private static final float CARD_SCALE = 1.1f;

    public SettingsIconPresenter(Context context) {
        super(context, R.style.IconCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        ImageCardView imageCardView = super.onCreateView();
        // CENTER_CROP fills the main image area and crops the overflow while keeping the icon's
        // aspect ratio.
        imageCardView.getMainImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageCardView.setOnFocusChangeListener((view, hasFocus) -> animateCard(imageCardView, hasFocus));

        // Every new card starts with the unfocused colour, which animateCard later switches on
        // focus changes.
        setImageBackground(imageCardView, R.color.settings_card_background);

        //Set image profile image icon
        imageCardView.setMainImage(getContext().getDrawable(R.drawable.ic_baseline_account_circle_24));

        return imageCardView;
    }

    private void setImageBackground(ImageCardView imageCardView, int colorResId) {
        imageCardView.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    private void animateCard(ImageCardView cardView, boolean hasFocus) {
        // The pivot is at the card centre (0.5 relative), so the card grows evenly on every side.
        // Each animation starts from the other scale, so losing focus shrinks the card smoothly.
        float scale = hasFocus ? CARD_SCALE : 1.0f;
        float from = hasFocus ? 1.0f : CARD_SCALE;
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                from, scale, from, scale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // setFillAfter keeps the end scale once the animation finishes; without it the focused
        // card would snap back to normal size.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        cardView.startAnimation(scaleAnimation);

        // The background colour changes at once, while the scale animates over ANIMATION_DURATION.
        if (hasFocus) {
            setImageBackground(cardView, R.color.settings_card_background_focussed);
        } else {
            setImageBackground(cardView, R.color.settings_card_background);
        }
    }
}
