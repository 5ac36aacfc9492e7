/*
 * Builds and fills leanback cards for Saga items, using the same structure as the provider cards.
 * onCreateViewHolder creates a rounded CardView in code with a centre-cropped image and a white
 * name strip docked at the bottom. A focus listener scales the card up and switches the strip
 * colour while the card has focus. onBindViewHolder starts a Glide load of the saga image and sets
 * the name; onUnbindViewHolder cancels the load and clears the name so recycled cards start blank.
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
import com.lorvevik.playone.model.Saga;

public class SagaPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        CardView cardView = new CardView(context);

        // Obtém as dimensões definidas na resolução correta
        Resources resources = parent.getResources();
        // Read from dimension resources, so each screen density gets its own pixel size and every
        // saga card matches it.
        int cardWidth = resources.getDimensionPixelSize(R.dimen.genre_card_width);
        int cardHeight = resources.getDimensionPixelSize(R.dimen.genre_card_height);

        cardView.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
        // Without these flags D-pad focus would skip the card and the focus listener would never
        // run.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setRadius(10f);  // Ajuste conforme necessário

        // Crie um ImageView para o conteúdo do card
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The id is how ViewHolderWithText finds this view later.
        imageView.setId(R.id.image);
        // No params are given, so FrameLayout's defaults make it fill the card. Being the first
        // child, it sits under the name strip.
        cardView.addView(imageView);

        // Crie um TextView para o nome da saga
        final TextView textView = new TextView(context);
        // The holder looks up the name view by this id as well.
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
        // FrameLayout.LayoutParams applies because CardView extends FrameLayout. BOTTOM gravity
        // keeps the strip on the lower edge at full width.
        cardView.addView(textView, layoutParams);

        // Adiciona listener para mudar escala e cor do texto ao focar
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus scales the card to 110% in 150 ms and swaps the strip colour. Losing
                    // focus reverses both.
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.rosa_duosat));
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
                }
            }
        });

        // The holder caches both children for use in bind and unbind.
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
        // Throws ClassCastException if the row contains anything but Saga items or a holder from
        // another presenter.
        Saga saga = (Saga) item;
        ViewHolderWithText viewHolderWithText = (ViewHolderWithText) viewHolder;

        // Carregar a imagem da saga usando Glide
        Glide.with(viewHolder.view.getContext())
                .load(saga.getImageUrl())
                .into(viewHolderWithText.imageView);

        // Definir o texto com o nome da saga
        viewHolderWithText.textView.setText(saga.getName());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Clearing stops a pending Glide load for the old saga from landing on a card that has
        // been rebound.
        ViewHolderWithText viewHolderWithText = (ViewHolderWithText) viewHolder;

        // Limpar recursos do Glide
        Glide.with(viewHolder.view.getContext()).clear(viewHolderWithText.imageView);

        // Limpar texto
        viewHolderWithText.textView.setText("");
    }
}
