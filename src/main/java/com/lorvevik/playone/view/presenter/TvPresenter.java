package com.lorvevik.playone.view.presenter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playone.R;
import com.lorvevik.playone.model.VideoContent;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */

public class TvPresenter extends Presenter {
    /**
     * Read from dimension resources in onCreateViewHolder, so they are only valid once a holder
     * has been created.
     */
    private static int CARD_WIDTH ;
    private static int CARD_HEIGHT;

    private static Context mContext;
    /**
     * One pool of 10 threads is shared by all instances. Further EPG fetches queue until a thread
     * frees up.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(10); // Inicializando o ExecutorService



    static class ViewHolder extends Presenter.ViewHolder {
        CardView cardView;
        ImageView logoView;
        TextView titleView;
        TextView epgView;

        public ViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            logoView = view.findViewById(R.id.tv_channel_logo);
            titleView = view.findViewById(R.id.tv_channel_title);
            epgView = view.findViewById(R.id.tv_channel_epg);

            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        CARD_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.tv_channel_logo_home_width);
        CARD_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.tv_channel_logo_home_height);

        View cardView = LayoutInflater.from(mContext).inflate(R.layout.custom_image_card_livetv, parent, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        VideoContent video = (VideoContent) item;

        ViewHolder holder = (ViewHolder) viewHolder;

        holder.titleView.setText(video.getTitle());

        // An empty URL, which Picasso rejects, goes as null and clears the logo.
        Picasso.get()
                .load("".equals(video.getPosterUrl()) ? null : video.getPosterUrl())
                .resize(CARD_WIDTH, CARD_HEIGHT)
                .centerInside()
                .error(R.drawable.logo)
                .into(holder.logoView);

            StateListDrawable backgroundSelector = new StateListDrawable();
            // StateListDrawable uses the first matching entry, and the empty state set matches
            // everything, so the focused entry must come first.
            backgroundSelector.addState(new int[]{android.R.attr.state_focused}, mContext.getDrawable(R.drawable.focused_background_livetv));
            backgroundSelector.addState(new int[]{}, mContext.getDrawable(R.drawable.default_background_tv));
            holder.cardView.setBackground(backgroundSelector);

        // Lançar tarefa para buscar dados EPG em segundo plano. The view's tag names the task it
        // waits for, so a late result of an item bound earlier to this recycled card is dropped.
        FetchEpgTask epgTask = new FetchEpgTask(holder.epgView, video.getEpg());
        holder.epgView.setText(null);
        holder.epgView.setTag(epgTask);
        executorService.submit(epgTask);
    }


    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {}

    static class FetchEpgTask implements Runnable {
        private TextView epgView;
        private String epgUrl;

        public FetchEpgTask(TextView epgView, String epgUrl) {
            this.epgView = epgView;
            this.epgUrl = epgUrl;
        }

        @Override
        public void run() {
            try {
                // Use OkHttpClient para buscar dados EPG
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(epgUrl).build();
                Response response = client.newCall(request).execute();

                // Any non-2xx status, missing body or exception ends in updateUI(null), which
                // shows the "not available" text.
                if (response.isSuccessful() && response.body() != null) {
                    String epgXml = response.body().string();
                    String currentProgram = parseEpgXml(epgXml); // Método que extrai o programa atual

                    // Atualizar a UI com o título do programa atual na thread principal
                    updateUI(currentProgram);
                } else {
                    response.close();
                    updateUI(null); // Informa que não há dados
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateUI(null); // Informa que ocorreu um erro
            }
        }

        private String parseEpgXml(String xmlContent) throws Exception {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlContent));
            int eventType = xpp.getEventType();

            String currentTitle = null;
            // Pattern for timestamps of 14 digits, a space and a numeric offset such as +0000. The
            // offset in the string decides the instant. The UTC zone affects only formatting.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date currentTime = new Date();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(xpp.getName())) {
                    // A missing start or stop attribute makes parse throw, and run reports that as
                    // no data.
                    Date start = sdf.parse(xpp.getAttributeValue(null, "start"));
                    Date stop = sdf.parse(xpp.getAttributeValue(null, "stop"));

                    // Both ends are inclusive. Only the first programme whose range contains the
                    // current time is used.
                    if (!currentTime.before(start) && !currentTime.after(stop)) {
                        // Scans only inside the matched programme. If it has no title, the outer
                        // loop stops and null is returned.
                        while (!(eventType == XmlPullParser.END_TAG && "programme".equalsIgnoreCase(xpp.getName()))) {
                            if (eventType == XmlPullParser.START_TAG && "title".equalsIgnoreCase(xpp.getName())) {
                                currentTitle = xpp.nextText();
                                return currentTitle;
                            }
                            eventType = xpp.next();
                        }
                        break;
                    }
                }
                eventType = xpp.next();
            }

            return currentTitle;
        }

        private void updateUI(String currentProgram) {
            // Views may only be changed on the main thread, so the result is posted there. Null or
            // empty shows the fallback string. A result for a view since bound to another task is
            // dropped.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (epgView.getTag() != this) return;
                if (currentProgram != null && !currentProgram.isEmpty()) {
                    String formattedProgram = mContext.getString(R.string.now_playing, currentProgram);
                    epgView.setText(formattedProgram);
                } else {
                    epgView.setText(mContext.getString(R.string.informacao_nao_disponivel));
                }
            });
        }
    }
}
