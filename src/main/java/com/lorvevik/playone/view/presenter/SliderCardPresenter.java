/*
 * Builds Leanback cards that show a poster loaded with Glide, with a black gradient and a block of
 * title, rating stars and age badge painted onto the bitmap. onCreateViewHolder stores the
 * parent's context in the static mContext. The ViewHolder constructor and every drawing helper
 * read mContext, so a holder must be created before any image is bound or delivered.
 * onBindViewHolder turns a VideoContent into a three-line string, and updateCardViewImage starts
 * the load. GlideImageCardViewTarget then runs addGradientToBitmap and addTextToBitmap on the
 * result before setting it as the card image. addTextToBitmap parses the "Rating:" and "Idade:"
 * lines back out of that string and draws drawables for them instead of text.
 */
package com.lorvevik.playone.view.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.VideoContent;
import com.squareup.picasso.Transformation;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */

public class SliderCardPresenter extends Presenter {

    private final int currentPosition = 0;

    /**
     * Pixel size of the card's main image area, and the base for the decode size requested in
     * updateCardViewImage.
     */
    private static final int CARD_WIDTH = 850;
    private static final int CARD_HEIGHT = 400;
    /**
     * Shared by all presenter instances and holders; it holds the context of the parent seen in
     * the most recent onCreateViewHolder call.
     */
    private static Context mContext;
    static class ViewHolder extends Presenter.ViewHolder {
        private final ImageCardView mCardView;
        private final Drawable mDefaultCardImage;
        /** The load last started for this card; the next one clears it, so it cannot land late. */
        private GlideImageCardViewTarget mTarget;

        public ViewHolder(View view) {
            super(view);
            mCardView = (ImageCardView) view;
            // Relies on mContext already being set by onCreateViewHolder; this drawable becomes
            // the Glide error image.
            mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.logo);
        }

        /**
         * textOverlay must follow the line format built in onBindViewHolder, because
         * addTextToBitmap recognises lines by their "Rating: " and "Idade: " prefixes.
         */
        protected void updateCardViewImage(String url, String textOverlay) {

            // With the constants this gives 850 * 2.5 = 2125 by 400 * 2 = 800, so the poster is
            // decoded to fit inside 2125x800, larger than the 850x400 display area.
            int targetWidth = Double.valueOf(CARD_WIDTH * 2.5).intValue(); // 2,5x a largura do card
            int targetHeight = CARD_HEIGHT * 2; // 2x a altura do card

            // centerInside scales the image to fit the override box without cropping, and the 60
            // px corner radius is applied to that scaled bitmap before the gradient and text are
            // drawn.
            RequestOptions options = new RequestOptions()
                    .override(targetWidth, targetHeight)
                    .centerInside()
                    .error(mDefaultCardImage)
                    .transform(new RoundedCorners(60));

            Glide.with(mContext).clear(mTarget);
            mTarget = Glide.with(mContext)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .into(new GlideImageCardViewTarget(mCardView, textOverlay));
        }

        /**
         * Receives the decoded bitmap and keeps the card and overlay text captured at bind time,
         * so each load paints the text of the item it was started for.
         */
        static class GlideImageCardViewTarget extends SimpleTarget<Bitmap> {
            private final ImageCardView mImageCardView;
            private final String mTextOverlay;

            public GlideImageCardViewTarget(ImageCardView mImageCardView, String textOverlay) {
                this.mImageCardView = mImageCardView;
                this.mTextOverlay = textOverlay;
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Each step draws into a new ARGB_8888 bitmap of the same size, leaving the bitmap
                // Glide delivered unchanged.
                Bitmap bitmapWithGradient = addGradientToBitmap(resource);
                Bitmap bitmapWithText = addTextToBitmap(bitmapWithGradient, mTextOverlay);

                Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmapWithText);
                mImageCardView.setMainImage(drawable);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // errorDrawable is the logo set through RequestOptions.error, so a failed load
                // shows the logo without any overlay.
                mImageCardView.setMainImage(errorDrawable);
            }
        }
    }

    /**
     * Picasso transformation that paints the source through a clamped BitmapShader into a rounded
     * rectangle inset by the margin, leaving the area outside it transparent.
     */
    static class RoundedCornersTransformation implements Transformation {

        private final int mRadius;
        private final int mMargin;

        public RoundedCornersTransformation(int radius, int margin) {
            mRadius = radius;
            mMargin = margin;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);

            // For example, a 100x100 source with margin 5 and radius 20 fills the rectangle from
            // (5,5) to (95,95) with 20 px corners.
            canvas.drawRoundRect(mMargin, mMargin, width - mMargin, height - mMargin, mRadius, mRadius, paint);

            // Picasso requires the source to be recycled when a transformation returns a different
            // bitmap.
            source.recycle();

            return output;
        }

        @Override
        public String key() {
            // Picasso uses this key to cache results, so each radius and margin pair is cached
            // separately.
            return "RoundedCornersTransformation(radius=" + mRadius + ", margin=" + mMargin + ")";
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        ImageCardView cardView = new ImageCardView(mContext);
        // The main image is sized to 850x400 px, while the decoded bitmap can be up to 2125x800
        // px.
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        cardView.setBackgroundResource(R.drawable.rounded_card_background);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // The card's own info area is hidden because the title and details are painted into the
        // image itself.
        cardView.setInfoVisibility(View.INVISIBLE);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        VideoContent video = (VideoContent) item;
        // For example, this yields "Title\nRating: 8\nIdade: 14", which addTextToBitmap later
        // splits on newlines.
        String textOverlay = video.getTitle() + "\nRating: " + video.getRating() + "\nIdade: " + video.getIdade();
        ((ViewHolder) viewHolder).updateCardViewImage(video.getPosterUrl(), textOverlay);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // NoOp
    }

    /**
     * Treats rating as a 10-point value shown as five stars of size px with 5 px gaps. A rating of
     * 7 gives 3.5, which draws 3 full, 1 half and 1 empty star; 8.4 gives 4.2, which draws 4 full
     * and 1 empty.
     */
    private static void drawStars(Canvas canvas, Paint paint, float rating, int startX, int startY, int size) {
        float ratingDividedByTwo = rating / 2;
        int fullStars = (int) ratingDividedByTwo;
        boolean halfStar = (ratingDividedByTwo - fullStars) >= 0.5;

        Drawable fullStarDrawable = mContext.getResources().getDrawable(R.drawable.full_star);
        Drawable halfStarDrawable = mContext.getResources().getDrawable(R.drawable.half_star);
        Drawable emptyStarDrawable = mContext.getResources().getDrawable(R.drawable.empty_star);

        for (int i = 0; i < fullStars; i++) {
            fullStarDrawable.setBounds(startX, startY, startX + size, startY + size);
            fullStarDrawable.draw(canvas);
            startX += size + 5;
        }

        if (halfStar) {
            halfStarDrawable.setBounds(startX, startY, startX + size, startY + size);
            halfStarDrawable.draw(canvas);
            startX += size + 5; // Incrementa a posição X apenas para meia estrela, pois ela tem tamanho total
            // Counting the half star as filled keeps the total at five, because the empty-star
            // loop then starts after it.
            fullStars++; // Incrementa o contador de fullStars para ajustar o loop das estrelas vazias
        }

        // Desenha estrelas vazias até completar as 5 estrelas totais
        for (int i = fullStars; i < 5; i++) {
            emptyStarDrawable.setBounds(startX, startY, startX + size, startY + size);
            emptyStarDrawable.draw(canvas);
            startX += size + 5;
        }
    }

    /**
     * The gradient runs from opaque black at x = 0 to transparent at width / 2. CLAMP leaves the
     * right half untouched, so only the left side, where the text goes, is darkened; at width 2125
     * the fade ends at x = 1062.
     */
    private static Bitmap addGradientToBitmap(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(updatedBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint paint = new Paint();
        LinearGradient gradient = new LinearGradient(0, 0, width/2, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(0, 0, width, height, paint);

        return updatedBitmap;
    }
    //metodo Para extrair valores após ":" de forma segura
    private static String safelyExtractValueAfterColon(String text) {
        String[] parts = text.split(":");
        return parts.length > 1 ? parts[1].trim() : null;
    }

    /**
     * Lines are drawn from top to bottom. The first baseline is height / 5 + 20, so a bitmap 800
     * px high starts at y = 180, and each later line moves down 45 px.
     */
    private static Bitmap addTextToBitmap(Bitmap originalBitmap, String text) {
        Bitmap updatedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(updatedBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        paint.setAntiAlias(true);
        paint.setShadowLayer(1.5f, -1f, 1f, Color.DKGRAY);

        //font personalizada
        Typeface customFontTypeface = ResourcesCompat.getFont(mContext, R.font.bebasneue_regular);
        paint.setTypeface(customFontTypeface);

        int xPosition = 60;
        int yPosition = ((int) (originalBitmap.getHeight() / 5 + paint.getTextSize() / 2));

        int lineHeight = (int) paint.getTextSize() + 5;

        String[] lines = text.split("\n");

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // A Rating line also uses the Idade line right after it: the age badge goes first,
            // then the stars to its right, all on one row.
            if (line.startsWith("Rating: ")) {

                //salva posição x para voltar depois das imagens
                int startXForRatingAndIdade = xPosition;

                // Verifica a linha subsequente para "Idade"
                if (i + 1 < lines.length && lines[i + 1].startsWith("Idade: ")) {
                    String idadeString = safelyExtractValueAfterColon(lines[i + 1]);
                    if (idadeString != null && !idadeString.isEmpty()) {
                        Drawable idadeDrawable = null;
                        // "L" has its own badge. Numeric ages map to a drawable named "ic_" plus
                        // the number, for example 14 gives ic_14; an age with no such drawable
                        // (identifier 0) draws no badge.
                        if (idadeString.equals("L")) {
                            idadeDrawable = mContext.getResources().getDrawable(R.drawable.livre);
                        } else {
                            try {
                                // Any value other than "L" that is not an integer throws here; the
                                // exception is logged and no badge is drawn.
                                int idadeValue = Integer.parseInt(idadeString);
                                int idadeId = mContext.getResources().getIdentifier("ic_" + idadeValue, "drawable", mContext.getPackageName());
                                if (idadeId != 0) idadeDrawable = mContext.getResources().getDrawable(idadeId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        if (idadeDrawable != null) {
                            int idadeSize = 25;
                            // The 25 px badge sits with its bottom edge on the text baseline, and
                            // the stars are then shifted 35 px to the right.
                            idadeDrawable.setBounds(xPosition, yPosition - idadeSize, xPosition + idadeSize, yPosition);
                            idadeDrawable.draw(canvas);
                            xPosition += idadeSize + 10;
                        }
                        // Avança o índice para que não processe "Idade" novamente no próximo loop
                        i++;
                    }
                }

                String ratingString = safelyExtractValueAfterColon(line);
                if (ratingString != null && !ratingString.isEmpty()) {
                    try {
                        float rating = Float.parseFloat(ratingString);
                        // The stars use the same 25 px size and baseline alignment as the badge,
                        // so both line up on the row.
                        drawStars(canvas, paint, rating, xPosition, yPosition - 25, 25);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // Volta para o xPosition inicial e avança para a próxima linha
                xPosition = startXForRatingAndIdade;
                // Only one line height is added, even when an Idade line was also used, because
                // the rating and the badge share a row.
                yPosition += lineHeight;
                continue; // Pula o restante do loop para não processar esta linha como texto
            }

            // Processamento padrão para linhas que não são "Rating" ou "Idade"
            if (!line.startsWith("Idade: ")) {
                canvas.drawText(line, xPosition, yPosition, paint);
                yPosition += lineHeight;
            }
        }

        return updatedBitmap;
    }
}
