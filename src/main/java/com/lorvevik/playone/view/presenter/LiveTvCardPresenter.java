/*
 * Builds the live TV channel cards and fills them in. onCreateViewHolder inflates the card layout
 * and stores its Context in a static field. onBindViewHolder sets the channel name, loads the logo
 * with Picasso, gives the card a focus-dependent background and submits a FetchEpgTask to a shared
 * thread pool. The task downloads the channel's EPG XML with OkHttp, finds the programme airing
 * now and posts its title to the main thread. The card's EPG text view is tagged with its current
 * task, so only the latest fetch for a card can write to it.
 */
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
import com.lorvevik.playone.model.Channel;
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

public class LiveTvCardPresenter extends Presenter {

    /**
     * Shared by every instance of this presenter: at most ten EPG downloads run at once, and the
     * rest wait in the queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(10);
    /**
     * Set by each onCreateViewHolder call and read by binding and by FetchEpgTask.updateUI, so a
     * card must be created before anything is bound.
     */
    private static Context mContext;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_image_card_livetv, parent, false);
        // This is the nested ViewHolder below, not Presenter.ViewHolder, which is why
        // onBindViewHolder can cast to it.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Channel channel = (Channel) item;
        ViewHolder vh = (ViewHolder) viewHolder;

        vh.titleView.setText(channel.getTvName());

        // The logo size in pixels comes from dimension resources and is passed to Picasso's
        // resize.
        int logoWidth = mContext.getResources().getDimensionPixelSize(R.dimen.tv_channel_logo_width);
        int logoHeight = mContext.getResources().getDimensionPixelSize(R.dimen.tv_channel_logo_height);

        // Scales the logo to fit inside the logo dimensions, keeping its aspect ratio. A failed
        // load shows R.drawable.logo instead. An empty URL, which Picasso rejects, goes as null
        // and clears the logo.
        Picasso.get()
                .load("".equals(channel.getThumbnailUrl()) ? null : channel.getThumbnailUrl())
                .resize(logoWidth, logoHeight)
                .centerInside()
                .error(R.drawable.logo)
                .into(vh.logoView);

        // Load the EPG data asynchronously. The view's tag names the fetch it waits for, so a
        // late result of a channel bound earlier to this recycled card is dropped.
        ViewHolder.FetchEpgTask epgTask = new ViewHolder.FetchEpgTask(vh.epgView, channel.getEpg());
        // Clears the previous channel's programme text, so the card stays blank until this fetch
        // reports.
        vh.epgView.setText(null);
        vh.epgView.setTag(epgTask);
        executorService.submit(epgTask);

        // StateListDrawable uses the first state that matches, and an empty state set matches
        // everything, so the focused entry must come before the default one.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused}, mContext.getDrawable(R.drawable.focused_background_livetv));
        states.addState(new int[]{}, mContext.getDrawable(R.drawable.default_background_tv));

        vh.cardView.setBackground(states);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Not used in this implementation
    }

    /**
     * Static nested class: it keeps no reference to the presenter, only to the card's views.
     */
    static class ViewHolder extends Presenter.ViewHolder {
        ImageView logoView;
        ImageView loadingImage;
        TextView titleView;
        TextView epgView;
        CardView cardView;

        public ViewHolder(View view) {
            super(view);
            logoView = view.findViewById(R.id.tv_channel_logo);
            titleView = view.findViewById(R.id.tv_channel_title);
            epgView = view.findViewById(R.id.tv_channel_epg);
            cardView = view.findViewById(R.id.card_view);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }

        /**
         * Holds just the target view and the EPG URL. Its own identity is what the view's tag is
         * compared against.
         */
        static class FetchEpgTask implements Runnable {
            private String epgUrl;
            private TextView epgView;

            public FetchEpgTask(TextView epgView, String epgUrl) {
                this.epgView = epgView;
                this.epgUrl = epgUrl;
            }

            @Override
            public void run() {
                try {
                    // A new OkHttpClient is made for each fetch, and the call runs synchronously
                    // on the pool thread.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(epgUrl).build();
                    Response response = client.newCall(request).execute();

                    if (response.isSuccessful() && response.body() != null) {
                        // The body is read in full as a string, then parsed on this same
                        // background thread.
                        String xmlContent = response.body().string();
                        String currentProgramTitle = parseEpgXml(xmlContent);

                        updateUI(currentProgramTitle);
                    } else {
                        response.close();
                        // A non-success status or an empty body shows the not-available text
                        // rather than leaving the view blank.
                        updateUI(null);
                    }
                } catch (Exception e) {
                    // Any failure, whether a bad URL, a network error, malformed XML or an
                    // unparseable time, ends here and shows the not-available text.
                    e.printStackTrace();
                    updateUI(null);
                }
            }

            /**
             * Streams through the XML and returns the title of the first programme element whose
             * start and stop times enclose the current time, or null if no programme matches or
             * the matching one has no title.
             */
            private String parseEpgXml(String xmlContent) throws Exception {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(xmlContent));

                int eventType = parser.getEventType();
                String currentProgramTitle = null;
                // Times are expected as 14 digits, a space and a numeric offset such as +0100. Z
                // reads that offset, and the offset fixes the instant.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date currentDate = new Date();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(parser.getName())) {
                        String startTime = parser.getAttributeValue(null, "start");
                        String endTime = parser.getAttributeValue(null, "stop");
                        Date startDate = sdf.parse(startTime);
                        Date endDate = sdf.parse(endTime);

                        // Both bounds are inclusive. If now equals one programme's stop and the
                        // next one's start, the earlier programme wins because the search ends at
                        // the first match.
                        if (!currentDate.before(startDate) && !currentDate.after(endDate)) {
                            // Advances through the matching programme's children until its closing
                            // tag. The first title found is read with nextText, which returns the
                            // element's text.
                            while (eventType != XmlPullParser.END_TAG || !"programme".equalsIgnoreCase(parser.getName())) {
                                if (eventType == XmlPullParser.START_TAG && "title".equalsIgnoreCase(parser.getName())) {
                                    currentProgramTitle = parser.nextText();
                                    break;
                                }
                                eventType = parser.next();
                            }
                            // The search ends at the first matching programme even if it had no
                            // title, so later programmes are not tried.
                            break;
                        }
                    }
                    eventType = parser.next();
                }

                return currentProgramTitle;
            }

            /**
             * Views may only be changed on the main thread, so the result is posted to the main
             * looper. A null or empty title shows the not-available string. A result for a view
             * since bound to another fetch is dropped.
             */
            private void updateUI(final String currentProgramTitle) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The view's tag is compared by reference with this task, so any rebind of the
                    // card makes the result stale.
                    if (epgView.getTag() != this) return;
                    if (currentProgramTitle != null && !currentProgramTitle.isEmpty()) {
                        String epgTextWithPrefix = mContext.getString(R.string.now_playing, currentProgramTitle);
                        epgView.setText(epgTextWithPrefix);
                    } else {
                        epgView.setText(mContext.getString(R.string.informacao_nao_disponivel));
                    }
                });
            }
        }
    }
}
