/*
 * Builds and fills leanback cards for Providerstream items. onCreateViewHolder assembles a
 * CardView in code: a cropped image, a name strip across its bottom edge, and a focus listener
 * that enlarges the card and recolours the strip. onBindViewHolder loads the item's image URL with
 * Glide and sets its name. onUnbindViewHolder cancels that load and blanks the text, so a recycled
 * card keeps nothing from its last item. The holder finds both child views by the ids assigned
 * here, so those ids and the holder must stay in step.
 */
package com.lorvevik.playone.view.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import com.lorvevik.playone.model.Providerstream;

public class ProviderPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        CardView cardView = new CardView(context);

        // Obtém as dimensões definidas na resolução correta
        Resources resources = parent.getResources();
        int cardWidth = resources.getDimensionPixelSize(R.dimen.genre_card_width);
        int cardHeight = resources.getDimensionPixelSize(R.dimen.genre_card_height);

        // The pixel size comes from dimension resources, so every provider card in a row has the
        // same footprint whatever the size of its image.
        cardView.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
        // Both focus flags let D-pad navigation land on the card, which is what fires the focus
        // listener below.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setRadius(10f);  // Ajuste conforme necessário

        // Crie um ImageView para o conteúdo do card
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ViewHolderWithText relies on this id to find the image again with findViewById.
        imageView.setId(R.id.image);
        // Added without layout params, so the card's default FrameLayout params make it fill the
        // card. Because it is added first, it is drawn beneath the name strip.
        cardView.addView(imageView);

        // Crie um TextView para o nome do provedor
        final TextView textView = new TextView(context);
        // Same role as the image id: the holder looks the name view up by it.
        textView.setId(R.id.text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
        textView.setTextColor(Color.WHITE);
// Carregar a fonte customizada
        Typeface customFont = ResourcesCompat.getFont(context, R.font.bebasneue_regular);

        textView.setTypeface(customFont);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // Defina a posição do nome na borda inferior
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // CardView is a FrameLayout, which is why FrameLayout.LayoutParams with BOTTOM gravity
        // pins the full-width strip to the lower edge.
        cardView.addView(textView, layoutParams);

        // Adiciona listener para mudar escala e cor do texto ao focar
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Grows the focused card by 10% over 150 ms. The else branch returns it to 1.0
                    // over the same time and restores the grey strip.
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.rosa_duosat));
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
                }
            }
        });

        // The holder keeps references to both children, so binding needs no further view lookups.
        return new ViewHolderWithText(cardView);
    }

    private class ViewHolderWithText extends ViewHolder {
        ImageView imageView;
        TextView textView;

        public ViewHolderWithText(CardView view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            textView = view.findViewById(R.id.text);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // These casts throw ClassCastException unless the row holds Providerstream items and the
        // holder came from this presenter's onCreateViewHolder.
        Providerstream provider = (Providerstream) item;
        ViewHolderWithText viewHolderWithText = (ViewHolderWithText) viewHolder;

        // Carregar a imagem do provedor usando Glide
        Glide.with(viewHolder.view.getContext())
                .load(provider.getImageUrl())
                .into(viewHolderWithText.imageView);

        // Definir o texto com o nome do provedor
        viewHolderWithText.textView.setText(provider.getName());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Without clearing, a recycled card could still receive a late image from the previous
        // provider, or show its name until rebound.
        ViewHolderWithText viewHolderWithText = (ViewHolderWithText) viewHolder;

        // Limpar recursos do Glide
        Glide.with(viewHolder.view.getContext()).clear(viewHolderWithText.imageView);

        // Limpar texto
        viewHolderWithText.textView.setText("");
    }
}
