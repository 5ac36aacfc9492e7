/*
 * Plays a movie, a series episode or a live TV channel in ExoPlayer, choosing its screen setup
 * from the category of the PlaybackModel passed in the intent. onCreate reads the model, swaps in
 * the player layout, wires the channel, category and week-guide lists, and starts the first stream
 * through initVideoPlayer. fetchCategories loads every channel in the background and then
 * re-selects the remembered channel. Every channel change goes through initVideoPlayer, which
 * rebuilds the player, and through updateChannelInfo, whose fetchEpgData fills the now/next
 * labels. Several Handler loops refresh the clock, network speed, connectivity and guide; they are
 * stopped in onPause and onDestroy, and onPause also saves the position and releases the player,
 * which onResume rebuilds from playingUri and playingVideoType.
 */
package com.lorvevik.playone.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevik.playone.AppConfig;
import com.lorvevik.playone.R;
import com.lorvevik.playone.database.DatabaseHelper;
import com.lorvevik.playone.model.Channel;
import com.lorvevik.playone.model.EpgAdapter;
import com.lorvevik.playone.model.EpgProgram;
import com.lorvevik.playone.model.LiveTv;
import com.lorvevik.playone.model.PlaybackModel;
import com.lorvevik.playone.model.Video;
import com.lorvevik.playone.model.movieDetails.Episode;
import com.lorvevik.playone.model.movieDetails.Subtitle;
import com.lorvevik.playone.utils.ToastMsg;
import com.lorvevik.playone.view.adapter.ServerAdapter;
import com.lorvevik.playone.view.adapter.SubtitleListAdapter;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlayerActivity extends Activity {
    /**
     * Index into channels of the channel on screen. It is static, so it keeps its value across
     * activity instances. channelUp and channelDown keep it between 0 and channels.size() - 1. A
     * list click sets it from channels.indexOf, which gives -1 for a channel not in the list.
     */
    public static int currentChannelPosition = 0;
    private static final String TAG = "PlayerActivity";
    /**
     * Used only as the application name handed to Util.getUserAgent when a side-loaded subtitle
     * source is built.
     */
    private static final String CLASS_NAME = "com.lorvevik.playone.ui.activity.PlayerActivity";
    private SimpleExoPlayer player;
    private PlayerView exoPlayerView;
    private TextView movieTitleTV, vIdTV;
    private TextView movieDescriptionTV;
    private ImageView posterImageView;
    private ImageView posterImageViewForTV;
    private ImageButton serverButton, channelButton, subtitleButton;
    private RecyclerView channelsRecyclerView;
    private ChannelAdapter channelAdapter;
    private ImageView progressBar;
    private MediaSession session;
    private PlaybackModel model;
    /**
     * videos holds the server entries of the current title, taken from the model. openServerDialog
     * shows them after dropping every entry whose file type is "embed".
     */
    private List<Video> videos = new ArrayList<>(), videoslisttv = new ArrayList<>();
    private List<Episode> episodes = new ArrayList<>();
    private List<LiveTv> liveTvList = new ArrayList<>();
    /**
     * Start offset in milliseconds from the intent, or -1 when the intent has none.
     * seekToStartPosition acts only when it is above -1.
     */
    private long mStartingPosition;
    private Episode episode = null;
    private Video video = null;
    private String category = "";
    /**
     * Position in the episode list of the episode playing. It starts at 0, so the first automatic
     * or manual advance plays index 1.
     */
    private int currentEpisodeIndex = 0;
    private boolean isPlaying;
    /**
     * Written by the controller visibility listener that initVideoPlayer installs. Its default of
     * 0 equals View.VISIBLE, so until the listener first fires, onBackPressed treats the
     * controller as shown and leaves.
     */
    private int controllerVisibility;
    private TextView bufferSizeTextView;
    /**
     * Main-looper handler that carries the speed sampler, the connectivity check loop, the
     * pause-banner timeout and the reconnect retries. A channel click clears every pending
     * callback on it at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same list instance is given to ChannelAdapter in onCreate. channelUp, channelDown,
     * findChannelById and the indexOf lookups all read this list, so positions computed here are
     * positions in it. The synchronized wrapper locks each single call on the list.
     */
    private List<Channel> channels = Collections.synchronizedList(new ArrayList<Channel>());
    private RecyclerView epgRecyclerView;
    private List<LiveTv> liveTvCategories = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    /**
     * The last source built by initVideoPlayer. setSelectedSubtitle merges subtitles onto this
     * source, so it must match the stream playing.
     */
    private MediaSource mediaSource;
    /**
     * Rewritten on every initVideoPlayer call, including reconnects, channel changes and episode
     * advances. onResume therefore restarts whatever stream ran last, not the stream the intent
     * first named.
     */
    private String playingUri, playingVideoType; // What initVideoPlayer plays, for onResume
    private PowerManager.WakeLock wakeLock;
    private TrackSelector trackSelector;
    private List<EpgProgram> allEpgPrograms = new ArrayList<>();
    private EpgAdapter epgAdapter;
    private ImageView pausebanner;
    /**
     * With up to 50 retries spaced 5 s apart, a stream that keeps failing is retried for about 250
     * s before the error toast. The count resets on STATE_READY and on a channel click.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 50;
    private static final long RECONNECT_DELAY_MILLIS = 5000;
    private int reconnectAttempts = 0;
    private TextView reconnectMessage;
    private String currentCategory = "";
    /**
     * Baseline byte count and time for getNetworkSpeed. Each call replaces both values with the
     * current sample.
     */
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = System.currentTimeMillis();
    /**
     * Posted 5 s after playback pauses. It is removed when playback resumes or after a seek, so
     * the banner does not disappear later on its own.
     */
    private Runnable hideBannerRunnable = new Runnable() {
        @Override
        public void run() {
            pausebanner.setVisibility(View.GONE);
        }
    };
    /**
     * Drives the on-screen clock every 500 ms. onResume starts the loop and onPause removes it.
     */
    private final Handler timeHandler = new Handler();
    private final Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateCurrentTime();
            timeHandler.postDelayed(this, 500);
        }
    };
    private String currentChannelId;
    /**
     * The channel being played. It is set by a list click, channelUp and channelDown. The
     * reconnect retry and the periodic guide refresh act only when it is set.
     */
    private Channel currentChannel;
    private ImageButton episodeButton;
    private LinearLayout channelsListLayout;
    private ListView channelsListView;
    private Dialog loadingDialog;
    /**
     * Refreshes the now/next labels every two minutes. onResume starts the loop, for TV only, by
     * calling run() directly, which fetches at once and then schedules the next run. onPause
     * removes it.
     */
    private Handler epgUpdateHandler = new Handler();
    private Runnable epgUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateEpgInformation();
            epgUpdateHandler.postDelayed(this, 120000); // 120000 ms = 2 minutos
        }
    };

    /**
     * Turns a 1-based number into a 0-based index, clamping at 0: 5 gives 4, while 0 or -3 give 0.
     */
    private int calculatePositionToShow(int number) {
        int index = number -1;
        if (index < 0) {
            return 0;
        }
        return index;
    }
    /**
     * Looks the view up on every 500 ms tick and formats the time with the device's default time
     * zone.
     */
    private void updateCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String currentDateTime = sdf.format(new Date());
        TextView currentTimeTextView = findViewById(R.id.current_time);
        currentTimeTextView.setText(currentDateTime);
    }
    /**
     * Reports download speed since the previous call in decimal units. For example, 250,000 bytes
     * in 1,000 ms gives 250,000 B/s, times 8 is 2,000,000 bit/s, shown as "2.00 Mbps". 50,000
     * bytes gives 400,000 bit/s, below 1 Mbps, shown as "400.00 Kbps".
     */
    private String getNetworkSpeed() {
        long rxBytes = TrafficStats.getTotalRxBytes();
        long time = System.currentTimeMillis();
        // The divisor is the time since the last sample, so calls must be at least 1 ms apart. The
        // 1 s repost of networkSpeedChecker provides that gap.
        long bytesPerSecond = (rxBytes - lastTotalRxBytes) * 1000 / (time - lastTimeStamp);
        double speedMbps = (bytesPerSecond * 8) / 1000000.0;
        lastTimeStamp = time;
        lastTotalRxBytes = rxBytes;
        // String.format uses the default locale here, so the decimal separator follows the device,
        // for example "2,00 Mbps" under Portuguese.
        if (speedMbps < 1.0) {
            double speedKbps = (bytesPerSecond * 8) / 1000.0;
            return String.format("%.2f Kbps", speedKbps);
        } else {
            return String.format("%.2f Mbps", speedMbps);
        }
    }
    /**
     * Asks only whether the system has an active or connecting network. It does not check whether
     * any server can be reached; InternetCheckTask does that.
     */
    public boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    private AlertDialog noInternetDialog;
    private InternetCheckTask internetCheckTask; // The check running, cancelled by onPause
    /**
     * Indefinite banner shown while the reachability probe fails. It stays null until the first
     * failure, and showNoInternetDialog replaces it with a new one each time it runs.
     */
    private Snackbar noInternetSnackbar;
    /**
     * Writes the measured speed into bufferSizeTextView once a second. onCreate starts it, each
     * channel click removes and re-posts it one second later, and onDestroy removes it.
     */
    private final Runnable networkSpeedChecker = new Runnable() {
        @Override
        public void run() {
            String speed = getNetworkSpeed();
            bufferSizeTextView.setText(speed);
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Entry point of the 15 s connectivity loop: it starts a new InternetCheckTask and records it
     * in internetCheckTask so onPause can cancel it. onResume posts it, and onPostExecute
     * schedules it again.
     */
    private final Runnable checkInternetRunnable = new Runnable() {
        @Override
        public void run() {
            (internetCheckTask = new InternetCheckTask()).execute();
        }
    };
    /**
     * Does blocking network I/O, so it runs only from InternetCheckTask.doInBackground, off the
     * main thread.
     */
    private boolean hasActiveInternetConnection() {
        try {
            // A reachability probe. Only an HTTP 200 counts as online, and connecting and reading
            // may take up to 1.5 s each. Any exception counts as offline.
            HttpURLConnection urlc = (HttpURLConnection) (new URL("https://www.ovhcloud.com/en/").openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1500);
            urlc.setReadTimeout(1500);
            urlc.connect();
            boolean online = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            urlc.disconnect();
            return online;
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * doInBackground probes on a worker thread, and onPostExecute shows or hides the snackbar on
     * the UI thread. Each finished check schedules the next one.
     */
    private class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return hasActiveInternetConnection();
        }
        @Override
        protected void onPostExecute(Boolean hasInternet) {
            // When offline, a new snackbar is made only if none is currently showing, so repeated
            // failures do not stack banners. Coming back online dismisses the one showing.
            if (!hasInternet) {
                if (noInternetSnackbar == null || !noInternetSnackbar.isShown()) {
                    showNoInternetDialog();
                }
            } else {
                if (noInternetSnackbar != null && noInternetSnackbar.isShown()) {
                    noInternetSnackbar.dismiss();
                }
            }
            // Re-checks every 15 s whatever the result. The chain stops when onPause removes it and
            // cancels a check still running (a cancelled task does not get here), or the handler
            // is cleared.
            handler.postDelayed(checkInternetRunnable, 15000);
        }
    }
    /**
     * Builds the dialog once and reuses it on every later call. It cannot be cancelled, so BACK
     * does not close it, and its transparent window lets only the animated GIF show.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView loadingGif = loadingDialog.findViewById(R.id.loading_gif);
            Glide.with(this).asGif().load(R.drawable.loading).into(loadingGif);
        }
        loadingDialog.show();
    }
    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the screen in two passes: a first layout, from which the day tabs are taken, and then
     * the player layout that stays. The intent's PlaybackModel must be present, because its
     * category is read right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout only hosts the day tabs until the second setContentView replaces it. The
        // guide list is wired here and then wired again after the swap.
        setContentView(R.layout.activity_player);
        // Started before the adapters exist. OkHttp replies on its own thread, and runOnUiThread
        // queues that work behind this method, so by the time the reply is handled categoryAdapter
        // and channelAdapter are assigned.
        fetchCategories();// Fetch categories inicial
        Log.d("EpgSetup", "Iniciando configuração do RecyclerView e EpgAdapter");
        epgRecyclerView = findViewById(R.id.epg_recycler_view);
        if (epgRecyclerView != null) {
            epgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            List<EpgProgram> initialPrograms = new ArrayList<>(); // Opcional: Pode carregar dentro do onCreate ou em outro lugar se necessário
            epgAdapter = new EpgAdapter(initialPrograms);
            epgRecyclerView.setAdapter(epgAdapter);
            Log.d("EpgSetup", "RecyclerView e EpgAdapter configurados com sucesso");
        } else {
            Log.e("EpgSetup", "epgRecyclerView não foi encontrado. Verifique seu layout.");
        }

        // Seven tabs: index 0 is today and index 6 is six days ahead. Labels use the "EEE, MMM d"
        // pattern in the default locale.
        TabLayout tabLayout = findViewById(R.id.tabsDaysOfWeek);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            String title = sdf.format(calendar.getTime());
            tabLayout.addTab(tabLayout.newTab().setText(title));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Picking tab N filters the loaded week guide to the calendar day N days from now.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Calendar selectedDay = Calendar.getInstance();
                selectedDay.add(Calendar.DAY_OF_YEAR, position);
                filterEpgForSelectedDay(selectedDay);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        pausebanner = findViewById(R.id.pause_banner);
        // A missing channel id or start position reads as -1. The model is cast straight from the
        // intent extra.
        long id = -1;
        id = getIntent().getLongExtra("com.fr34you.myfilmesvod.recommendations.extra.CHANNEL_ID", -1);
        mStartingPosition = getIntent().getLongExtra("com.fr34you.myfilmesvod.recommendations.extra.POSITION", -1);
        model = (PlaybackModel) getIntent().getSerializableExtra("com.fr34you.myfilmesvod.recommendations.extra.MOVIE");
        category = model.getCategory();

        // Both branches load the same layout, so every category gets the TV player screen.
        if (category.equalsIgnoreCase("tv")) {
            setContentView(R.layout.activity_player_tv);

        } else {
            setContentView(R.layout.activity_player_tv);

        }
        // The day tabs built above move into the new layout, above the week guide.
        ((LinearLayout) tabLayout.getParent()).removeView(tabLayout);
        ((LinearLayout) findViewById(R.id.epg_recycler_view).getParent()).addView(tabLayout, 0);

        Log.d("EpgSetup", "Iniciando configuração do RecyclerView e EpgAdapter");
        epgRecyclerView = findViewById(R.id.epg_recycler_view);

        if (epgRecyclerView != null) {
            epgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            List<EpgProgram> initialPrograms = new ArrayList<>(); // Opcional: Pode carregar dentro do onCreate ou em outro lugar se necessário
            epgAdapter = new EpgAdapter(initialPrograms);
            epgRecyclerView.setAdapter(epgAdapter);
            Log.d("EpgSetup", "RecyclerView e EpgAdapter configurados com sucesso");
        } else {
            Log.e("EpgSetup", "epgRecyclerView não foi encontrado. Verifique seu layout.");
        }

        pausebanner = findViewById(R.id.pause_banner);
        reconnectMessage = findViewById(R.id.reconnectMessage);

        // The pause banner's image address is stored Base64-encoded and decoded at runtime. Glide
        // loads it with both memory and disk caches off, so each load fetches it again.
        String encodedUrl = "aHR0cHM6Ly9hcGkubWlib2lhLmNvbS9yZWRvbmVfcGxheW9uZTIvaW1nL2JlbXZpbmRvLnBuZw==";
        String decodedUrl = new String(Base64.decode(encodedUrl, Base64.DEFAULT));

        Glide.with(this)
                .load(decodedUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE) // desativa o cache de disco
                .skipMemoryCache(true) // desativa o cache de memória
                .into(pausebanner);

        if (model != null) {
            String videoUrl = model.getVideoUrl();
            String videoType = model.getVideoType();
            category = model.getCategory();

            if (model.getVideo() != null){
                video = model.getVideo();
            }

            // Playback gate for paid movies. It applies only when the category is movie, the
            // intent carried an id of 0 or more, and isPaid is "1". A missing status record counts
            // as inactive, and any status other than "active" opens VideoDetailsActivity for the
            // title and finishes this activity.
            if (model.getCategory().equals("movie")) {
                if (id > -1) {
                    if (model.getIsPaid().equals("1")) {
                        String status = "";
                        DatabaseHelper databaseHelper = new DatabaseHelper(PlayerActivity.this);
                        if (databaseHelper.getActiveStatusData() != null) {
                            status = databaseHelper.getActiveStatusData().getStatus();
                        } else {
                            status = "inactive";
                        }

                        if (!status.equals("active")) {
                            Intent intent = new Intent(PlayerActivity.this, VideoDetailsActivity.class);
                            intent.putExtra("type", model.getCategory());
                            intent.putExtra("id", model.getMovieId());
                            intent.putExtra("thumbImage", model.getCardImageUrl());
                            startActivity(intent, null);
                            finish();
                        }


                    }


                }
            }


            // Kept so the next-episode button can step through the list.
            episodes = model.getEpisodeList();

            // Must run before the listeners and initVideoPlayer below. It assigns progressBar,
            // exoPlayerView, bufferSizeTextView and the title views that they and the Handler
            // loops use.
            intiViews();

            // Inicializa a lista de canais
            PlayerView playerView = findViewById(R.id.player_view);
            channelsRecyclerView = findViewById(R.id.channels_recycler_view);
            channelsRecyclerView.setFocusable(true);
            channelsRecyclerView.setFocusableInTouchMode(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            channelsRecyclerView.setLayoutManager(layoutManager);
            // Initialize the adapter with the current channel position
            channelAdapter = new ChannelAdapter(this, channels, currentChannelPosition);
            channelsRecyclerView.setAdapter(channelAdapter);
            // A channel pick runs in this order: clear the handler, update the guide, mark the
            // list row, save the id, play, update the labels, reset the retry budget and restart
            // the speed sampler.
            channelAdapter.setOnChannelClickListener(new ChannelAdapter.OnChannelClickListener() {
                @Override
                public void onChannelClick(Channel channel) {
                    // Clearing every pending callback drops a reconnect retry scheduled for the
                    // old channel, so it cannot replace the new stream five seconds later. It also
                    // drops the pause-banner timeout and the pending connectivity check. The speed
                    // sampler is re-posted at the end of this method.
                    PlayerActivity.this.handler.removeCallbacksAndMessages(null);
                    currentChannel = channel; // Atualiza o canal selecionado
                    Log.d("EPGDebug", "Canal selecionado onChannelClick: " + currentChannel.getTvName());
                    showEpgForSelectedChannel(channel); // Atualiza o EPG para o canal selecionado
                    // indexOf returns -1 if the clicked channel is not in channels. That -1 is
                    // then stored as the static position.
                    int position = channels.indexOf(currentChannel);
                    channelAdapter.setCurrentChannelPosition(position);
                    currentChannelPosition = position;

                    // Save the selected channel ID in Shared Preferences
                    SharedPreferences sharedPreferences = getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The id is saved as a long in private preferences, so it can restore the
                    // channel on the next launch. A non-numeric id is logged and not saved, but
                    // playback still starts.
                    try {
                        long channelId = Long.parseLong(channel.getLiveTvId());
                        editor.putLong("SELECTED_CHANNEL_ID", channelId);
                        editor.apply();
                    } catch (NumberFormatException e) {
                        Log.e("PlayerActivity", "Erro ao converter ID do canal", e);
                    }

                    // Starting the stream before updateChannelInfo lets the player build begin
                    // before the guide request and the thumbnail load start.
                    initVideoPlayer(channel.getStreamUrl(), channel.getStreamFrom());
                    updateChannelInfo(currentChannel); // Atualiza as informações do canal
                    // A manual pick gets a fresh budget of 50 reconnect attempts.
                    reconnectAttempts = 0;
                    handler.removeCallbacks(networkSpeedChecker);
                    handler.postDelayed(networkSpeedChecker, 1000);
                }

                // Called through the adapter's listener interface. It closes the panel and hides
                // the controller at once, so the new channel is shown unobstructed.
                @Override
                public void onChannelSelected() {
                    closeChannelsList(); // <-- Fecha a lista ao trocar o canal
                    exoPlayerView.hideController(); // Fecha o controlador imediatamente após a seleção do canal
                }

                // The player controller was disabled while the panel was open, so closing the
                // panel re-enables it.
                private void closeChannelsList() {
                    LinearLayout channelsListLayout = findViewById(R.id.channels_list_layout);
                    channelsListLayout.setVisibility(View.GONE); // Fecha a lista de canais
                    playerView.setUseController(true); // Reativa o controlador
                }
            });

            // D-pad handling inside the channel list. UP at the top jumps to the last channel and
            // DOWN at the bottom jumps to the first, giving wrap-around. RIGHT is consumed so
            // focus cannot leave the list sideways. Other keys and cases fall through.
            channelsRecyclerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                // canScrollVertically(-1) is false only when the list is already
                                // at its top.
                                if (!channelsRecyclerView.canScrollVertically(-1)) {
                                    channelsRecyclerView.scrollToPosition(channels.size() - 1);
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                if (!channelsRecyclerView.canScrollVertically(1)) {
                                    channelsRecyclerView.scrollToPosition(0);
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                return true;
                        }
                    }
                    return false;
                }
            });

            // The category list is given channelAdapter and channelsRecyclerView, so a category
            // pick can work on the channel list directly.
            RecyclerView categoryRecyclerView = findViewById(R.id.categories_recycler_view);
            LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            categoryRecyclerView.setLayoutManager(categoryLayoutManager);
            categoryAdapter = new CategoryAdapter(this, liveTvCategories, channelAdapter, channelsRecyclerView);
            categoryRecyclerView.setAdapter(categoryAdapter);

            // Configurar o botão de lista de canais
            ImageButton channelsListButton = findViewById(R.id.btn_channels_list);
            channelsListButton.requestFocus();
            LinearLayout channelsListLayout = findViewById(R.id.channels_list_layout);
            // Toggles the channel panel. Closing is immediate. Opening shows the loading dialog,
            // waits one second on a background thread, then, on the UI thread, shows the panel,
            // disables the controller, marks the playing channel, scrolls it to the top and
            // focuses its row.
            channelsListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (channelsListLayout.getVisibility() == View.VISIBLE) {
                        channelsListLayout.setVisibility(View.GONE);
                        playerView.setUseController(true);
                    } else {
                        showLoadingDialog(); // Mostra o dialog de carregamento
                        // The background thread only sleeps. All view work is posted back through
                        // runOnUiThread, since views may be touched only on the UI thread.
                        new Thread(new Runnable() { // Simulando o tempo de carregamento
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000); // Tempo de espera de 1 segundo
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoadingDialog(); // Esconde o dialog de carregamento
                                            channelsListLayout.setVisibility(View.VISIBLE);
                                            playerView.setUseController(false);

                                            // Sincronizar a lista de canais com a posição atual
                                            int position = channels.indexOf(currentChannel);
                                            // The marked position follows currentChannel, so the
                                            // highlighted row matches the stream playing even
                                            // after D-pad channel changes.
                                            channelAdapter.setCurrentChannelPosition(position);

                                            LinearLayoutManager layoutManager = (LinearLayoutManager) channelsRecyclerView.getLayoutManager();
                                            layoutManager.scrollToPositionWithOffset(position, 0); // Ajustar a posição no topo

                                            // Corrigir o foco verificando o ViewHolder de forma segura
                                            channelsRecyclerView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The row's ViewHolder exists only after the layout
                                                    // pass that follows the scroll, hence the 100 ms
                                                    // delay. It stays null, and focus is not moved, if
                                                    // that row is still not laid out.
                                                    RecyclerView.ViewHolder viewHolder = channelsRecyclerView.findViewHolderForAdapterPosition(position);
                                                    if (viewHolder != null) {
                                                        viewHolder.itemView.requestFocus();
                                                    }
                                                }
                                            }, 100); // Aguarda 100ms para garantir que o RecyclerView esteja pronto

                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            });
            // Starts the one-second speed sampling right away.
            handler.post(networkSpeedChecker);

            // First playback uses the URL and type from the intent's model. For TV,
            // autoSelectChannel later replaces it with the remembered channel once the channel
            // lists arrive.
            initVideoPlayer(videoUrl, videoType);
        }
    }
    /**
     * Linear scan that parses each channel's id as a long and returns the first match, or null
     * when none matches. Ids that are not numeric are logged and skipped.
     */
    private Channel findChannelById(long channelId) {
        if (channels != null) {
            for (Channel channel : channels) {
                try {
                    long liveTvId = Long.parseLong(channel.getLiveTvId());
                    if (liveTvId == channelId) {
                        return channel;
                    }
                } catch (NumberFormatException e) {
                    Log.e("PlayerActivity", "Erro ao converter ID do canal", e);
                }
            }
        }
        return null;
    }

    /**
     * Loads every category with its channels from the API server named by AppConfig, with the API
     * key in the query string. On a reply, the UI thread rebuilds the category list, puts an
     * all-channels entry first, fills the channel list, and then restores and plays the remembered
     * channel.
     */
    private void fetchCategories() {
        String apiServerUrl = AppConfig.getApiServerUrl();
        String apiKey = AppConfig.getApiKey();
        String fullUrl = apiServerUrl + "v130/all_tv_channel_by_category?&API-KEY=" + apiKey;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(fullUrl)
                .build();

        // A network failure is only printed. A non-success status throws inside the callback
        // before runOnUiThread is reached, so the lists stay as they were.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                // The body is read on the OkHttp thread. The JSON is parsed inside the UI-thread
                // lambda, together with the list changes, so liveTvCategories is only modified on
                // the UI thread.
                final String responseData = response.body().string();
                final Gson gson = new Gson();
                final Type type = new TypeToken<List<LiveTv>>(){}.getType();
                runOnUiThread(() -> {
                    liveTvCategories.clear();

                    liveTvCategories.addAll(gson.fromJson(responseData, type));
                    // The synthetic first entry has only a title and no channel list;
                    // getAllChannels skips entries whose channel list is null.
                    LiveTv allChannelsCategory = new LiveTv();
                    allChannelsCategory.setTitle(getString(R.string.all_channels));

                    liveTvCategories.add(0, allChannelsCategory);
                    categoryAdapter.notifyDataSetChanged();

                    if (!liveTvCategories.isEmpty()) {
                        LiveTv firstCategory = liveTvCategories.get(0);
                        String currentPlayingChannelId = channelAdapter.getCurrentPlayingChannelId();

// Atualizar os canais com base na categoria "Todos"
                        if ("Todos".equals(firstCategory.getTitle())) {
                            channelAdapter.updateChannels(getAllChannels(), currentPlayingChannelId);
                            channelsRecyclerView.post(() -> {
                                if (channelAdapter.getCurrentChannelPosition() != RecyclerView.NO_POSITION) {
                                    channelsRecyclerView.scrollToPosition(channelAdapter.getCurrentChannelPosition());
                                }
                            });
                        }
                    }

                    // The order matters: checkSelectedChannelAndUpdate marks and labels the saved
                    // channel in the list, then autoSelectChannel starts it as if it were clicked.
                    checkSelectedChannelAndUpdate();
                    autoSelectChannel();
                });
            }
        });
    }
    /**
     * Concatenates the channels in category order. A channel filed under two categories appears
     * twice, and indexOf then finds its first copy.
     */
    private List<Channel> getAllChannels() {
        List<Channel> allChannels = new ArrayList<>();
        for (LiveTv category : liveTvCategories) {
            if (category.getChannels() != null) {
                allChannels.addAll(category.getChannels());
            }
        }
        return allChannels;
    }
    /**
     * For TV only, it marks and labels the remembered channel without starting it. The id comes
     * from the intent extra first and falls back to the saved preference; -1 means neither has
     * one.
     */
    private void checkSelectedChannelAndUpdate() {
        if (category.equalsIgnoreCase("tv")) {
            long selectedChannelId = getIntent().getLongExtra("com.fr34you.myfilmesvod.recommendations.extra.CHANNEL_ID", -1);
            if (selectedChannelId == -1) {
                SharedPreferences sharedPreferences = getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE);
                selectedChannelId = sharedPreferences.getLong("SELECTED_CHANNEL_ID", -1);
            }
            if (selectedChannelId != -1) {
                // It needs channels to already hold the fetched channels. Otherwise nothing
                // matches and only the error log is written.
                Channel selectedChannel = findChannelById(selectedChannelId); // Método auxiliar para encontrar o canal pelo ID
                if (selectedChannel != null) {
                    int position = channels.indexOf(selectedChannel);
                    if (position != -1) {
                        channelAdapter.setCurrentChannelPosition(position);
                        channelsRecyclerView.scrollToPosition(position);
                    }
                    updateChannelInfo(selectedChannel);
                } else {
                    Log.e(TAG, "Canal não encontrado com ID: " + selectedChannelId);
                }
            } else {
                Log.e(TAG, "Nenhum ID de canal selecionado encontrado em Shared Preferences ou na Intent");
            }
        }
    }
    /**
     * For TV only, it starts the remembered channel. The id is looked up the same way as in
     * checkSelectedChannelAndUpdate, and the adapter acts as if that channel's row had been
     * clicked.
     */
    private void autoSelectChannel() {
        if (category.equalsIgnoreCase("tv")) {
            long selectedChannelId = getIntent().getLongExtra("com.fr34you.myfilmesvod.recommendations.extra.CHANNEL_ID", -1);
            if (selectedChannelId == -1) {
                SharedPreferences sharedPreferences = getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE);
                selectedChannelId = sharedPreferences.getLong("SELECTED_CHANNEL_ID", -1);
            }
            if (selectedChannelId != -1) {
                channelAdapter.simulateChannelClickById(selectedChannelId);
            } else {
                Log.e(TAG, "Nenhum ID de canal selecionado encontrado em Shared Preferences ou na Intent");
            }
        }
    }
    /**
     * Fills the now/next labels from a guide feed of programme elements with start and stop
     * attributes. A blank URL shows the placeholders at once. Otherwise a new thread makes a
     * blocking request, parses the reply and posts the result to updateUI.
     */
    private void fetchEpgData(String epgUrl) {
        if (epgUrl == null || epgUrl.isEmpty()) {
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                updateUI("Informação não Disponível", "Informação não Disponível", 0, null, null, null, null);
            });
            return;
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(epgUrl).build();

        // execute() blocks, which is why it runs on a separate thread instead of the UI thread.
        new Thread(() -> {
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful() && response.body() != null) {
                    String xmlContent = response.body().string();

                    // Processar dados EPG
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(new StringReader(xmlContent));

                    int eventType = parser.getEventType();
                    String currentProgramTitle = "";
                    String nextProgramTitle = "";
                    Date currentProgramStart = null;
                    Date currentProgramEnd = null;
                    Date nextProgramStart = null;
                    Date nextProgramEnd = null;
                    Date currentDate = new Date(); // Data atual
                    // Parses fourteen digits of date and time, a space, and an offset such as
                    // +0000. The offset in each value fixes the instant, so the UTC zone set below
                    // affects only values formatted with this object.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    boolean foundCurrentProgram = false;
                    int progressPercent = 0;

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(parser.getName())) {
                            String startTimeStr = parser.getAttributeValue(null, "start");
                            String endTimeStr = parser.getAttributeValue(null, "stop");

                            Date startTime = sdf.parse(startTimeStr);
                            Date endTime = sdf.parse(endTimeStr);

                            // The current programme is the first one in file order whose
                            // start-to-stop range contains now, with both ends inclusive. The
                            // inner loop walks to that programme's end tag, and if it has several
                            // titles the last one is kept.
                            if (!foundCurrentProgram && !currentDate.before(startTime) && !currentDate.after(endTime)) {
                                currentProgramStart = startTime;
                                currentProgramEnd = endTime;

                                // Avançar até encontrar o título do programa atual
                                while (!(eventType == XmlPullParser.END_TAG && "programme".equals(parser.getName()))) {
                                    if (eventType == XmlPullParser.START_TAG && "title".equalsIgnoreCase(parser.getName())) {
                                        currentProgramTitle = parser.nextText();
                                    }
                                    eventType = parser.next();
                                }

                                // Calcula a porcentagem de progresso baseada na hora atual
                                long totalDuration = currentProgramEnd.getTime() - currentProgramStart.getTime();
                                long elapsedDuration = currentDate.getTime() - currentProgramStart.getTime();
                                // Progress is the elapsed share of the slot. For a 60-minute
                                // programme with 15 minutes gone, 900,000 × 100 / 3,600,000 gives
                                // 25. A programme whose start equals its stop divides by zero, and
                                // the catch then shows the placeholders.
                                progressPercent = (int) ((elapsedDuration * 100) / totalDuration);

                                foundCurrentProgram = true;
                            } else if (foundCurrentProgram) {
                                // The next programme is the first one that follows the current one
                                // in file order, whatever its times are. Programmes that come
                                // before the current one in the file are never considered.
                                nextProgramStart = startTime;
                                nextProgramEnd = endTime;

                                // Avançar até encontrar o título do próximo programa
                                while (!(eventType == XmlPullParser.END_TAG && "programme".equals(parser.getName()))) {
                                    if (eventType == XmlPullParser.START_TAG && "title".equalsIgnoreCase(parser.getName())) {
                                        nextProgramTitle = parser.nextText();
                                        break;
                                    }
                                    eventType = parser.next();
                                }

                                // Sai do loop quando o próximo programa tem título
                                if (!nextProgramTitle.isEmpty()) {
                                    // Stops parsing once a titled next programme is found. If the
                                    // next one has no title, later programmes are tried in its
                                    // place.
                                    break;
                                }
                            }
                        }
                        eventType = parser.next();
                    }

                    // An empty title becomes the placeholder, so a missing current or next
                    // programme reads as not available, not as blank.
                    final String finalCurrentProgram = currentProgramTitle.isEmpty() ? "Informação não Disponível" : currentProgramTitle;
                    final String finalNextProgram = nextProgramTitle.isEmpty() ? "Informação não Disponível" : nextProgramTitle;
                    final int finalProgressPercent = progressPercent;
                    final Date finalCurrentProgramStart = currentProgramStart;
                    final Date finalCurrentProgramEnd = currentProgramEnd;
                    final Date finalNextProgramStart = nextProgramStart;
                    final Date finalNextProgramEnd = nextProgramEnd;

                    // The date values are copied into final locals because the lambda that updates
                    // the views on the UI thread can only capture effectively final variables.
                    runOnUiThread(() -> updateUI(finalCurrentProgram, finalNextProgram, finalProgressPercent,
                            finalCurrentProgramStart, finalCurrentProgramEnd, finalNextProgramStart, finalNextProgramEnd));

                } else {
                    // The body is closed before throwing, and the catch below then shows the
                    // placeholders.
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
            } catch (Exception e) {
                // Network, HTTP and parse failures all end here. The labels show that no
                // information is available, as with no EPG URL, not the previous channel's text.
                runOnUiThread(() -> updateUI("Informação não Disponível", "Informação não Disponível", 0, null, null, null, null));
            }
        }).start();
    }

    /**
     * Collects the programmes that start strictly after now and before the same time seven days
     * ahead, in file order. The programme airing now is left out. On any exception it returns what
     * was collected so far, so a broken feed gives a partial list, not an error.
     */
    private List<EpgProgram> parseEpgData(String xmlResponse) {
        List<EpgProgram> epgPrograms = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlResponse));

            int eventType = parser.getEventType();
            // As in fetchEpgData, the offset written in each value decides the instant. The
            // default zone only matters for values formatted with this object.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault()); // Definir o fuso horário para o padrão local

            Calendar currentDateCalendar = Calendar.getInstance();
            Date currentDate = currentDateCalendar.getTime();
            currentDateCalendar.add(Calendar.DATE, 7);
            Date sevenDaysFromNow = currentDateCalendar.getTime();

            EpgProgram epgProgram = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("programme".equals(parser.getName())) {
                            String startTimeStr = parser.getAttributeValue(null, "start");
                            String endTimeStr = parser.getAttributeValue(null, "stop");
                            Date startTime = sdf.parse(startTimeStr);
                            Date endTime = sdf.parse(endTimeStr);
                            if (startTime != null && endTime != null) {
                                // Programmes outside the window create no EpgProgram. Their title
                                // tags are then skipped, because the title branch requires a
                                // programme in progress.
                                if (startTime.after(currentDate) && startTime.before(sevenDaysFromNow)) {
                                    epgProgram = new EpgProgram("", startTime, endTime);
                                }
                            }
                        } else if (epgProgram != null && "title".equals(parser.getName())) {
                            // If a programme has several title tags, each one overwrites the last,
                            // so the last title wins.
                            String title = parser.nextText();
                            epgProgram.setTitle(title);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("programme".equals(parser.getName()) && epgProgram != null) {
                            epgPrograms.add(epgProgram);
                            epgProgram = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epgPrograms;
    }
    /**
     * A programme matches when its start date, formatted as yyyyMMdd in the default time zone,
     * equals the selected day's. A show that starts before midnight is listed only on its start
     * day.
     */
    private void filterEpgForSelectedDay(Calendar selectedDay) {
        List<EpgProgram> filteredPrograms = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        for (EpgProgram program : allEpgPrograms) {
            // Filters the whole week list, allEpgPrograms, every time, so switching tabs never
            // narrows an already filtered list.
            if (sdf.format(program.getStartTime()).equals(sdf.format(selectedDay.getTime()))) {
                filteredPrograms.add(program);
            }
        }

        epgAdapter.setEpgPrograms(filteredPrograms);
        epgAdapter.notifyDataSetChanged();
    }
    /**
     * Compares calendar days in the default time zone: 23:59 and 00:01 of the next day differ,
     * while 00:01 and 23:59 of the same day match.
     */
    private boolean isSameDay(Date date1, Date date2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(date1).equals(sdf.format(date2));
    }
    /**
     * Starts the week guide fetch when the channel has a guide URL. With no channel or no URL, it
     * hands the adapter an empty list.
     */
    private void showEpgForSelectedChannel(Channel selectedChannel) {
        if (selectedChannel != null) {
            Log.d("EPGDebug", "Canal selecionado showEpgForSelectedChannel: " + selectedChannel.getTvName());
            if (selectedChannel.getEpg() != null && !selectedChannel.getEpg().isEmpty()) {
                String epgUrl = selectedChannel.getEpg();
                Log.d("EPGDebug", "URL do EPG: " + epgUrl);
                fetchEpgWeekData(epgUrl); // Busca os dados do EPG para a semana
            } else {
                Log.d("EPGDebug", "EPG não disponível para este canal.");
                if (epgAdapter != null) {
                    epgAdapter.setEpgPrograms(new ArrayList<>()); // Limpa o EPG
                }
            }
        } else {
            Log.d("EPGDebug", "Nenhum canal selecionado.");
            if (epgAdapter != null) {
                epgAdapter.setEpgPrograms(new ArrayList<>()); // Limpa o EPG
            }
        }
    }

    /**
     * Returns the channel at the first fully visible row of the list, not necessarily the one
     * playing. It returns null when no row is fully visible.
     */
    private Channel getCurrentChannel() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) channelsRecyclerView.getLayoutManager();
        int selectedChannelPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (selectedChannelPosition != RecyclerView.NO_POSITION) {
            return channels.get(selectedChannelPosition);
        }
        return null;
    }

    /**
     * Fetches the week guide asynchronously. Parsing runs on OkHttp's thread and the list is
     * handed to the UI thread. A failed or unsuccessful request is only logged, so the guide keeps
     * its previous contents.
     */
    private void fetchEpgWeekData(String epgUrl) {
        Log.d("EPGData", "Iniciando fetchEpgWeekData com URL: " + epgUrl);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(epgUrl).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("EPGData", "Falha ao buscar dados do EPG: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("EPGData", "Resposta não foi bem-sucedida: " + response);
                    response.close();
                    return;
                }

                // string() reads the whole body into memory. Only the first 500 characters are
                // logged.
                String xmlResponse = response.body().string();
                Log.d("EPGData", "Dados do EPG recebidos: " + xmlResponse.substring(0, Math.min(xmlResponse.length(), 500))); // Loga os primeiros 500 caracteres

                List<EpgProgram> epgPrograms = parseEpgData(xmlResponse);

                // Atualiza a UI
                runOnUiThread(() -> updateEpgUI(epgPrograms));
            }
        });
    }

    /**
     * Replaces the week list and shows it unfiltered. A day tab filters it only when one is picked
     * afterwards.
     */
    private void updateEpgUI(List<EpgProgram> epgPrograms) {
        Log.d("EPGUpdateUI", "Iniciando atualização da UI do EPG");
        EpgAdapter epgAdapter = (EpgAdapter) epgRecyclerView.getAdapter();

        if (epgAdapter != null) { // Verifica se o adapter não é null
            Log.d("EPGUpdateUI", "EpgAdapter encontrado. Atualizando com " + epgPrograms.size() + " programas.");
            // Kept for filterEpgForSelectedDay. Tabs filter this list, not the adapter's current
            // contents.
            allEpgPrograms = epgPrograms;
            epgAdapter.setEpgPrograms(epgPrograms);
            epgAdapter.notifyDataSetChanged(); // Notifica o adapter sobre as mudanças nos dados
            Log.d("EPGUpdateUI", "EpgAdapter atualizado e UI notificada.");
        } else {
            Log.e("EPGUpdateUI", "EpgAdapter é null. Não é possível atualizar.");
        }
    }
    /**
     * Fills all seven now/next views. A null date shows the time_unknown text, and times are
     * printed as HH:mm in the device time zone. The progress value is a percentage from 0 to 100.
     */
    private void updateUI(String currentProgram, String nextProgram, int progressPercent, Date currentStart, Date currentEnd, Date nextStart, Date nextEnd) {
        TextView channelProgram = findViewById(R.id.channel_program);
        TextView nextProgramTextView = findViewById(R.id.next_program);
        ProgressBar channelProgress = findViewById(R.id.channel_progress);
        TextView channelProgramStartTime = findViewById(R.id.program_start_time);
        TextView channelProgramEndTime = findViewById(R.id.program_end_time);
        TextView nextProgramStartTime = findViewById(R.id.next_program_start_time);
        TextView nextProgramEndTime = findViewById(R.id.next_program_end_time);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getDefault()); // Definir o fuso horário para o padrão local
        channelProgram.setText(getString(R.string.now_playing, currentProgram));
        nextProgramTextView.setText(getString(R.string.up_next, nextProgram));
        channelProgress.setProgress(progressPercent);

        if (currentStart != null) {
            channelProgramStartTime.setText(getString(R.string.started_at, sdf.format(currentStart)));
        } else {
            channelProgramStartTime.setText(getString(R.string.started_at, getString(R.string.time_unknown)));
        }

        if (currentEnd != null) {
            channelProgramEndTime.setText(getString(R.string.ends_at, sdf.format(currentEnd)));
        } else {
            channelProgramEndTime.setText(getString(R.string.ends_at, getString(R.string.time_unknown)));
        }

        if (nextStart != null) {
            nextProgramStartTime.setText(getString(R.string.next_started_at, sdf.format(nextStart)));
        } else {
            nextProgramStartTime.setText(getString(R.string.next_started_at, getString(R.string.time_unknown)));
        }

        // The next programme's end time reuses the ends_at template of the current programme.
        if (nextEnd != null) {
            nextProgramEndTime.setText(getString(R.string.ends_at, sdf.format(nextEnd)));
        } else {
            nextProgramEndTime.setText(getString(R.string.ends_at, getString(R.string.time_unknown)));
        }
    }
    /**
     * Called by EpgFetchRunnable: the playing channel shows the times in its info area, any other
     * channel in its row of the channel list.
     */
    public void onEpgDataFetched(String channelName, String channelId, int index, Date startDate, Date endDate, Date previousStartDate, Date previousEndDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Only rows bound to a ViewHolder are updated. A channel scrolled out of view is skipped,
        // and its row does not show these times when it scrolls back.
        if (channelId.equals(channelAdapter.getCurrentPlayingChannelId())) {
            ((TextView) findViewById(R.id.program_start_time)).setText(getString(R.string.started_at, sdf.format(startDate)));
            ((TextView) findViewById(R.id.program_end_time)).setText(getString(R.string.ends_at, sdf.format(endDate)));
        } else if (channelsRecyclerView.findViewHolderForAdapterPosition(index) != null) {
            TextView program = channelsRecyclerView.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.channel_program);
            program.setText(channelName + " " + sdf.format(startDate) + " - " + sdf.format(endDate));
        }
    }
    /**
     * Binds the views and sets which ones are visible for the category. TV shows the live widgets
     * and hides the seek bar and the play, pause and forward buttons. Other categories hide the
     * live widgets. Series and movies also hide every guide label and take their server list from
     * the model.
     */
    private void intiViews() {
        progressBar = findViewById(R.id.progress_bar);
        Glide.with(this).asGif().load(R.drawable.loading).into(progressBar);
        exoPlayerView = findViewById(R.id.player_view);
        RelativeLayout rootLayout = findViewById(R.id.root_layout);
        movieTitleTV = findViewById(R.id.movie_title);
        vIdTV = findViewById(R.id.tv_id);
        movieDescriptionTV = findViewById(R.id.movie_description);
        bufferSizeTextView = findViewById(R.id.bufferSizeTextView);
        posterImageView = findViewById(R.id.poster_image_view);
        posterImageViewForTV = findViewById(R.id.poster_image_view_for_tv);
        serverButton = findViewById(R.id.img_server);
        channelButton = findViewById(R.id.img_channel);
        subtitleButton = findViewById(R.id.img_subtitle);

        ImageButton exoPlay = findViewById(R.id.exo_play);
        ImageButton exoPause = findViewById(R.id.exo_pause);
        ImageButton exoFwd = findViewById(R.id.exo_ffwd);
        TextView liveTv = findViewById(R.id.live_tv);
        TextView tvDivider = findViewById(R.id.divisor_canal);
        RelativeLayout seekbarContainer = findViewById(R.id.seekbar_layout);
        LinearLayout channelsListLayout = findViewById(R.id.channels_list_layout);
        ImageView radar = findViewById(R.id.radarImageView);
        Glide.with(this).asGif().load(R.drawable.radar).into(radar);
        ImageButton channelsListButton = findViewById(R.id.btn_channels_list);
        channelsListButton.setFocusable(true);
        channelsListButton.setFocusableInTouchMode(true);

        TextView channelProgram = findViewById(R.id.channel_program);
        // A TextView with marquee ellipsizing scrolls only while it is selected, so setting
        // selected keeps long programme titles moving.
        channelProgram.setSelected(true);
        TextView nextProgram = findViewById(R.id.next_program);
        nextProgram.setSelected(true);
        ProgressBar channelProgress = findViewById(R.id.channel_progress);
        TextView channelProgramStartTime = findViewById(R.id.program_start_time);
        TextView channelProgramEndTime = findViewById(R.id.program_end_time);
        TextView nextProgramStartTime = findViewById(R.id.next_program_start_time);
        TextView nextProgramEndTime = findViewById(R.id.next_program_end_time);

        // onKeyDown reads this copy when it decides whether UP and DOWN change channel.
        currentCategory = category;

        if (category.equalsIgnoreCase("tv")) {
            isConnectedToInternet();
            if (model.getVideoList() != null) {
                videos.clear();
                videos.addAll(model.getVideoList());
            }
            liveTv.setVisibility(View.VISIBLE);
            tvDivider.setVisibility(View.VISIBLE);
            vIdTV.setVisibility(View.VISIBLE);
            posterImageViewForTV.setVisibility(View.VISIBLE);


            channelsListButton.setVisibility(View.VISIBLE);
            channelButton.setVisibility(View.VISIBLE);
            bufferSizeTextView.setVisibility(View.VISIBLE);
            radar.setVisibility(View.VISIBLE);


            serverButton.setVisibility(View.GONE);
            // channelButton is set visible above and hidden here. This later call runs last, so
            // the button ends hidden for TV.
            channelButton.setVisibility(View.GONE);
            subtitleButton.setVisibility(View.GONE);
            exoFwd.setVisibility(View.GONE);
            posterImageView.setVisibility(View.GONE);
            movieDescriptionTV.setVisibility(View.GONE);
            seekbarContainer.setVisibility(View.GONE);
            channelsListLayout.setVisibility(View.GONE);
            serverButton.setVisibility(View.GONE);
            exoPause.setVisibility(View.GONE);
            exoPlay.setVisibility(View.GONE);
            exoFwd.setVisibility(View.GONE);
        } else {
            liveTv.setVisibility(View.GONE);
            tvDivider.setVisibility(View.GONE);
            vIdTV.setVisibility(View.GONE);
            posterImageViewForTV.setVisibility(View.GONE);
            channelsListButton.setVisibility(View.GONE);
            channelsListLayout.setVisibility(View.GONE);
            bufferSizeTextView.setVisibility(View.GONE);
            radar.setVisibility(View.GONE);
        }

        // For series, the server button is hidden, and the subtitle button stays only when the
        // model's video has subtitles.
        if (category.equalsIgnoreCase("tvseries")) {
            channelProgram.setVisibility(View.GONE);
            nextProgram.setVisibility(View.GONE);
            channelProgress.setVisibility(View.GONE);
            channelProgramStartTime.setVisibility(View.GONE);
            channelProgramEndTime.setVisibility(View.GONE);
            nextProgramStartTime.setVisibility(View.GONE);
            nextProgramEndTime.setVisibility(View.GONE);
            // videos is replaced by the model's list, which may be null. openServerDialog shows an
            // error toast in that case.
            if (model.getVideoList() != null) {
                videos.clear();
            }
            videos = model.getVideoList();
            serverButton.setVisibility(View.GONE);

            if (video != null){
                if(video.getSubtitle().isEmpty()){
                    subtitleButton.setVisibility(View.GONE);
                }
            } else {
                subtitleButton.setVisibility(View.GONE);
            }


        }
        // For movies, the subtitle rule is the same as for series. The server button is hidden for
        // an empty list but kept when the list is null.
        if (category.equalsIgnoreCase("movie")) {
            channelProgram.setVisibility(View.GONE);
            nextProgram.setVisibility(View.GONE);
            channelProgress.setVisibility(View.GONE);
            channelProgramStartTime.setVisibility(View.GONE);
            channelProgramEndTime.setVisibility(View.GONE);
            nextProgramStartTime.setVisibility(View.GONE);
            nextProgramEndTime.setVisibility(View.GONE);
            if (model.getVideoList() != null) {
                videos.clear();
            }
            videos = model.getVideoList();

            if (video != null){
                if(video.getSubtitle().isEmpty()){
                    subtitleButton.setVisibility(View.GONE);
                }
            } else {
                subtitleButton.setVisibility(View.GONE);
            }
            if(videos!=null && videos.size()<1){
                serverButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Marks the row, scrolls it into view, and focuses it after the next layout pass. Calling
     * requestFocus before that pass would find no ViewHolder.
     */
    private void synchronizeRecyclerViewWithChannel() {
        channelAdapter.setCurrentChannelPosition(currentChannelPosition);
        channelsRecyclerView.scrollToPosition(currentChannelPosition);
        channelsRecyclerView.post(() -> {
            RecyclerView.ViewHolder viewHolder = channelsRecyclerView.findViewHolderForAdapterPosition(currentChannelPosition);
            if (viewHolder != null) {
                viewHolder.itemView.requestFocus();
            }
        });
    }

    /**
     * Runs before onResume, which acquires the wake lock made here. A new lock object is made on
     * each start. It also wires the subtitle and server buttons, shows the model's title and
     * description, and fetches its now/next guide.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed. ON_AFTER_RELEASE resets the
        // user-activity timer when the lock is released, so the screen does not turn off at once.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE,
                "My Tag:");
        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSubtitleDialog();
            }
        });
        serverButton.setOnClickListener(view -> openServerDialog(videos));
        // For TV, updateChannelInfo overwrites these labels once a channel is picked.
        movieTitleTV.setText(model.getTitle());
        movieDescriptionTV.setText(model.getDescription());

        String epgUrl = model.getEpg();
        fetchEpgData(epgUrl);

        // The TV poster is sized 200×120, landscape, and other posters 120×200, portrait. The
        // placeholder image is used both while loading and on error.
        if (category.equalsIgnoreCase("tv")) {
            Picasso.get()
                    .load(model.getCardImageUrl())
                    .placeholder(R.drawable.poster_placeholder)
                    .centerCrop()
                    .resize(200, 120)
                    .error(R.drawable.poster_placeholder)
                    .into(posterImageViewForTV);
        } else {
            Picasso.get()
                    .load(model.getCardImageUrl())
                    .placeholder(R.drawable.poster_placeholder)
                    .centerCrop()
                    .resize(120, 200)
                    .error(R.drawable.poster_placeholder)
                    .into(posterImageView);
        }
    }
    /**
     * For TV only, it shows the channel's name, description and id, fetches its now/next guide,
     * and loads its thumbnail. The week guide is not reloaded here.
     */
    private void updateChannelInfo(Channel channel) {
        if (category.equalsIgnoreCase("tv")) {
            movieTitleTV.setText(channel.getTvName());
            movieDescriptionTV.setText(channel.getDescription());
            vIdTV.setText(channel.getLiveTvId());
            String epgUrl = channel.getEpg();
            fetchEpgData(epgUrl);
            Glide.with(this).load(channel.getThumbnailUrl()).into(posterImageViewForTV);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        Log.e("RemoteKey", "DPAD_HOME");
        super.onUserLeaveHint();
    }

    /**
     * Armed by the first BACK while the controller is hidden. It is cleared 3.5 s later or when
     * BACK closes the channel panel.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Remote key handling. When the channel panel is open it takes precedence: BACK closes it and
     * every other key gets the default handling. Otherwise the switch below handles each key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Controller and panel state are captured once, before any branch changes them.
        boolean isControllerVisible = exoPlayerView.isControllerVisible();
        boolean isChannelsListVisibleAndFocused = channelsRecyclerView.getVisibility() == View.VISIBLE && channelsRecyclerView.hasFocus();
        boolean isChannelsListVisible = findViewById(R.id.channels_list_layout).getVisibility() == View.VISIBLE;

        // Se a lista de canais estiver visível, tratar as teclas especificamente.
        if (isChannelsListVisible) {
            // Para outras teclas, chamar os métodos padrão para não perder nenhuma funcionalidade
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Closing the panel also disarms the double-back exit, so the next BACK starts a
                // fresh exit attempt.
                findViewById(R.id.channels_list_layout).setVisibility(View.GONE);
                exoPlayerView.setUseController(true);
                doubleBackToExitPressedOnce = false;
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (exoPlayerView.isControllerVisible()) {
                    exoPlayerView.hideController();
                    // This is Activity's own onBackPressed, not the override below, so the
                    // activity finishes without calling releasePlayer. onPause releases the player
                    // on the way out.
                    super.onBackPressed();
                } else {
                    exoPlayerView.showController();
                    // With the controller hidden, BACK shows it and goes through the double-press
                    // exit.
                    handleBackPress();
                }
                return true;

            // For TV, UP moves to the next index and DOWN to the previous one, whatever the
            // controller state. In other categories the key falls through to the default handling.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if ("tv".equalsIgnoreCase(currentCategory)) {
                    if (isControllerVisible || !isControllerVisible) {
                        // Mudar canais quando a barra de controle estiver visível ou não
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            channelUp();
                        } else {
                            channelDown();
                        }
                        return true;
                    }
                }
                break;
            // Left and right reveal the controller and still pass on to the default handling, so
            // the focused control also gets the key.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isControllerVisible) {
                    exoPlayerView.showController();
                }
                // Não consumir o evento aqui
                break;
            // For TV, with the controller visible, the key opens the channel panel. With it
            // hidden, the key shows the controller and focuses the list button, so the next press
            // opens the panel. Other categories just show the controller.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MENU:
                if ("tv".equalsIgnoreCase(category)) {
                    ImageButton channelsListButton = findViewById(R.id.btn_channels_list);
                    if (isControllerVisible) {
                        channelsListButton.performClick();
                        channelsListButton.requestFocus();
                    } else {
                        exoPlayerView.showController();
                        channelsListButton.requestFocus();
                    }
                } else {
                    exoPlayerView.showController();
                }
                return true;

            // The first ESC reveals the controller. An ESC while the controller is shown or the
            // list is focused releases the player and leaves.
            case KeyEvent.KEYCODE_ESCAPE:
                if (!isControllerVisible && !isChannelsListVisibleAndFocused) {
                    exoPlayerView.showController();
                } else {
                    releasePlayer();
                    super.onBackPressed();
                }
                break;
            // F4 and F6 open the subtitle and audio track dialogs only when nothing is on screen.
            // Their click handlers are set in initVideoPlayer. The key is consumed either way.
            case KeyEvent.KEYCODE_F4:
                if (!isControllerVisible && !isChannelsListVisibleAndFocused) {
                    exoPlayerView.showController();
                    findViewById(R.id.subtitle_track_selection).performClick();
                }
                return true;
            case KeyEvent.KEYCODE_F6:
                if (!isControllerVisible && !isChannelsListVisibleAndFocused) {
                    exoPlayerView.showController();
                    findViewById(R.id.audio_track_selection).performClick();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves one channel toward the end of the list, with no wrap. With 10 channels at position 9
     * it does nothing. Unlike a list click, it neither saves the id to preferences nor resets
     * reconnectAttempts.
     */
    private void channelUp() {
        if (currentChannelPosition < channels.size() - 1) {
            currentChannelPosition++;
            currentChannel = channels.get(currentChannelPosition);
            initVideoPlayer(currentChannel.getStreamUrl(), currentChannel.getStreamFrom());
            exoPlayerView.showController();
            synchronizeRecyclerViewWithChannel();
            updateChannelInfo(currentChannel);
            ImageButton channelsListButton = findViewById(R.id.btn_channels_list);
            channelsListButton.requestFocus();
        }
    }
    /**
     * Moves one channel toward the start of the list. At position 0, or with an empty list, it
     * does nothing.
     */
    private void channelDown() {
        if (channels != null && !channels.isEmpty() && currentChannelPosition > 0) {
            currentChannelPosition--;
            currentChannel = channels.get(currentChannelPosition);
            initVideoPlayer(currentChannel.getStreamUrl(), currentChannel.getStreamFrom());
            exoPlayerView.showController();
            synchronizeRecyclerViewWithChannel();
            updateChannelInfo(currentChannel);
            ImageButton channelsListButton = findViewById(R.id.btn_channels_list);
            channelsListButton.requestFocus();
        }
    }

    /**
     * The first press shows a toast and opens a 3.5 s window. A second press inside that window
     * releases the player and leaves through Activity's back handling.
     */
    private void handleBackPress() {

        if (doubleBackToExitPressedOnce) {
            releasePlayer();
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Quer Mesmo Sair? Se sim Pressione Novamente.", Toast.LENGTH_SHORT).show();

            // A new Handler created here on the main thread. The window closes 3.5 s later whether
            // or not the user pressed again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3500);
        }
    }

    //Open server dialog
    private void openServerDialog(List<Video> videos) {
        // Lists the servers of the title without the embed entries. Picking one starts a new
        // PlayerActivity for a movie model that copies this model's id, text, images, paid flag
        // and server list and plays the chosen file. This activity then finishes.
        if (videos != null){
            List<Video> videoList = new ArrayList<>();
            videoList.clear();
            for (Video video : videos){
                // The filter compares the file type without regard to case, so "Embed" is dropped
                // as well.
                if (!video.getFileType().equalsIgnoreCase("embed")){
                    videoList.add(video);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
            View view = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.layout_server_tv, null);

            RecyclerView serverRv = view.findViewById(R.id.serverRv);
            ServerAdapter serverAdapter = new ServerAdapter(this, videoList, "movie");

            serverRv.setLayoutManager(new LinearLayoutManager(PlayerActivity.this));
            serverRv.setHasFixedSize(true);
            serverRv.setAdapter(serverAdapter);

            Button closeBt = view.findViewById(R.id.close_bt);

            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.show();

            closeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            final ServerAdapter.OriginalViewHolder[] viewHolder = {null};
            serverAdapter.setOnItemClickListener(new ServerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, Video obj, int position, ServerAdapter.OriginalViewHolder holder) {
                    // The server list is passed along, so the new screen can offer the same
                    // servers again.
                    Intent intent = new Intent(PlayerActivity.this, PlayerActivity.class);
                    PlaybackModel movie = new PlaybackModel();
                    movie.setId(model.getId());
                    movie.setTitle(model.getTitle());
                    movie.setDescription(model.getDescription());
                    movie.setCategory("movie");
                    movie.setVideo(obj);
                    movie.setVideoList(model.getVideoList());
                    movie.setVideoUrl(obj.getFileUrl());
                    movie.setVideoType(obj.getFileType());
                    movie.setBgImageUrl(model.getBgImageUrl());
                    movie.setCardImageUrl(model.getCardImageUrl());
                    movie.setIsPaid(model.getIsPaid());
                    intent.putExtra("com.fr34you.myfilmesvod.recommendations.extra.MOVIE", movie);
                    startActivity(intent);
                    dialog.dismiss();
                    PlayerActivity.this.finish();
                }
            });
        } else {
            new ToastMsg(PlayerActivity.this).toastIconError(getString(R.string.no_other_server_found));
        }
    }

    /**
     * Offers the video's subtitles with a "Sem legenda" entry, whose URL is null, put first.
     * Picking an entry merges that subtitle into the current stream, or, for the first entry,
     * plays the stream alone.
     */
    private void openSubtitleDialog() {
        if (video != null){
            // A copy is made, so adding the extra entry leaves the video's own subtitle list
            // unchanged.
            List<Subtitle> subtitlesWithNoSubOption = new ArrayList<>(video.getSubtitle());

            // Add "Sem Legenda" option to the list
            Subtitle noSubOption = new Subtitle("Sem legenda", null);
            subtitlesWithNoSubOption.add(0, noSubOption); // Add to the beginning of the list

            AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
            View view = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.layout_subtitle_dialog, null);

            RecyclerView serverRv = view.findViewById(R.id.serverRv);
            SubtitleListAdapter adapter = new SubtitleListAdapter(this, subtitlesWithNoSubOption);

            serverRv.setLayoutManager(new LinearLayoutManager(PlayerActivity.this));
            serverRv.setHasFixedSize(true);
            serverRv.setAdapter(adapter);

            Button closeBt = view.findViewById(R.id.close_bt);

            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.show();

            closeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Uses the mediaSource field as it is at the moment of the click, which is the stream
            // playing.
            adapter.setListener(new SubtitleListAdapter.OnSubtitleItemClickListener() {
                @Override
                public void onSubtitleItemClick(View view, Subtitle obj, int position, SubtitleListAdapter.SubtitleViewHolder holder) {
                    // Handle item selection here
                    setSelectedSubtitle(mediaSource, obj.getUrl()); // Pass the subtitle URL here
                    dialog.dismiss();
                }
            });
        } else {
            new ToastMsg(PlayerActivity.this).toastIconError(getResources().getString(R.string.no_subtitle_found));
        }
    }

    /**
     * Merges a side-loaded WebVTT track, labelled "pt", with the given source and prepares the
     * player again. setMediaSource resets the playback position to the default, so the stream
     * restarts from its default position.
     */
    private void setSelectedSubtitle(MediaSource mediaSource, String subtitleUrl) {
        if (subtitleUrl != null) {
            Uri subtitleUri = Uri.parse(subtitleUrl);
            // Format.NO_VALUE leaves the selection flags unset, so the track is not selected by
            // default merely because it was added.
            MediaItem.Subtitle subtitle = new MediaItem.Subtitle(subtitleUri, MimeTypes.TEXT_VTT, "pt", Format.NO_VALUE);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                    this,
                    Util.getUserAgent(this, CLASS_NAME),
                    new DefaultBandwidthMeter());

            MediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(subtitle, C.TIME_UNSET);

            MergingMediaSource mergedSource = new MergingMediaSource(mediaSource, subtitleSource);

            // The merged source replaces the source the player had, but the mediaSource field
            // keeps the original, so a later pick merges onto the stream without subtitles.
            player.setMediaSource(mergedSource);
            player.prepare();
            player.setPlayWhenReady(true);
        } else {
            // No subtitle selected, only set the media source
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }
    /**
     * Shows an indefinite "network unstable" snackbar at the top of the screen. It stays until the
     * next successful check dismisses it.
     */
    private void showNoInternetDialog() {
        View snackbarLayout = findViewById(android.R.id.content);

        // Create a Snackbar with an indefinite duration
        noInternetSnackbar = Snackbar.make(snackbarLayout, getString(R.string.network_unstable), Snackbar.LENGTH_INDEFINITE);

        // Position the Snackbar at the top
        View sbView = noInternetSnackbar.getView();
        // The cast expects the snackbar to sit under a FrameLayout parent, and the gravity change
        // moves it from the bottom to the top centre.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        sbView.setLayoutParams(params);

        noInternetSnackbar.show();
    }

    /**
     * Single path for starting any stream. It releases the old player, records the URI and type,
     * makes a new track selector, rebinds the control buttons to it, builds a player, picks a
     * media source by type, prepares it, and attaches the state listener. Every channel change,
     * episode advance and reconnect comes here.
     */
    public void initVideoPlayer(String uri, String videoType) {
        // Releasing first frees the decoders of the previous stream before the new player
        // allocates its own.
        if (player != null) {
            player.release();
        }
        // Recorded before anything can fail, so onResume retries this same stream.
        playingUri = uri;
        playingVideoType = videoType;
        ImageButton audioTrackSelection = findViewById(R.id.audio_track_selection);
        bufferSizeTextView = findViewById(R.id.bufferSizeTextView);
        // A new selector for each player. The dialogs below capture this instance, so they always
        // work on the player built in this call.
        DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.ParametersBuilder(this).build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        trackSelector.setParameters(parameters);

        audioTrackSelection.setOnClickListener(view -> {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // Renderer index 1 is the audio renderer and index 2 the text renderer, given the
                // default renderer order of video, audio, then text. The dialogs assume that
                // order.
                int rendererIndex = 1;
                Context mContext = new ContextThemeWrapper(PlayerActivity.this, R.style.PlayerTheme);
                TrackSelectionDialogBuilder dialogBuilder = new TrackSelectionDialogBuilder(mContext, "Selecione o idioma:", trackSelector, rendererIndex);

                dialogBuilder.setTrackNameProvider(new DefaultTrackNameProvider(getResources()) {
                    @Override
                    public String getTrackName(Format format) {
                        String name = super.getTrackName(format);
                        if (name != null) {
                            // Picks the naming table by the videoType of this call: HLS audio
                            // tracks use other labels than progressive files.
                            if(videoType.equals("hls")){
                                name = replaceHlsAudioName(name);
                            } else {
                                name = replaceAudioName(name);
                            }
                        }
                        return name;
                    }
                });

                dialogBuilder.build().show();
            }
        });
        ImageButton exoReverse10 = findViewById(R.id.btnRetroceder);
        exoReverse10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Certifique-se de que o player não está nulo antes de tentar acessá-lo
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    long currentPosition = player.getCurrentPosition(); // Obtém a posição atual
                    // Jumps back 10 s and clamps at 0: 65,000 ms goes to 55,000 and 7,000 goes to
                    // 0. It does nothing while the player is idle.
                    long newPosition = Math.max(currentPosition - 10000, 0); // Subtrai 10000ms (10 segundos), mas não vai abaixo de 0
                    player.seekTo(newPosition); // Define a nova posição
                }
            }
        });
        ImageButton subtitleTrackSelection = findViewById(R.id.subtitle_track_selection);
        subtitleTrackSelection.setOnClickListener(view -> {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                int rendererIndex = 2;
                Context mContext = new ContextThemeWrapper(PlayerActivity.this, R.style.PlayerTheme);
                TrackSelectionDialogBuilder dialogBuilder = new TrackSelectionDialogBuilder(mContext, "Selecione a legenda:", trackSelector, rendererIndex);
                dialogBuilder.setTrackNameProvider(new DefaultTrackNameProvider(getResources()) {
                    @Override
                    public String getTrackName(Format format) {
                        String name = super.getTrackName(format);
                        if (name != null) {
                            name = replaceSubtitleName(name);
                        }
                        return name;
                    }
                });
                dialogBuilder.build().show();
            }
        });

        ImageButton nextEpisode = findViewById(R.id.next_episode);
        if (category.equals("tvseries")) {
            nextEpisode.setVisibility(View.VISIBLE);
        } else {
            nextEpisode.setVisibility(View.GONE);
        }
        nextEpisode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances through episodes, as the end-of-playback handler below does.
                int nextEpisodeIndex = currentEpisodeIndex + 1;

                // Past the last episode, or with no episode list, the click does nothing.
                if (episodes != null && nextEpisodeIndex < episodes.size()) {
                    Episode episode = episodes.get(nextEpisodeIndex);
                    String mediaUrl = episode.getFileUrl();
                    String videoType = episode.getFileType();

                    initVideoPlayer(mediaUrl, videoType);
                    currentEpisodeIndex = nextEpisodeIndex;
                }
            }
        });

        ImageButton resizeButton = findViewById(R.id.resize_button);
        // Switches between fit with letterboxing and fill with cropping, setting the matching
        // scaling mode on the player so both agree.
        resizeButton.setOnClickListener(view -> {
            int resizeMode = exoPlayerView.getResizeMode();
            if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            } else {
                exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            }
        });

        progressBar.setVisibility(View.VISIBLE);

        // A new player for each call, built with this call's selector, so the track dialogs and
        // the READY handler read the same mapping.
        player = new SimpleExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();

        exoPlayerView.setPlayer(player);
        // Each new player starts in fit mode, whatever the resize button last chose.
        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

// Configura o tempo de exibição automática dos controles (5000ms = 5 segundos)
        exoPlayerView.setControllerShowTimeoutMs(5000);
        // Set before preparing, so playback starts as soon as enough data is buffered.
        player.setPlayWhenReady(true);

        Uri mediaUri = Uri.parse(uri);

// Selecionar o tipo de MediaSource com base no videoType
        switch (videoType) {
            // "hls" uses an HLS source, "rtmp" an RTMP source, and any other type a progressive
            // source such as MP4.
            case "hls":
                mediaSource = hlsMediaSource(mediaUri, this);
                break;
            case "rtmp":
                mediaSource = rtmpMediaSource(mediaUri);
                break;
            default:
                mediaSource = mediaSource(mediaUri, this);
                break;
        }

        // The source is prepared here only for types that do not contain "youtube".
        if (!videoType.contains("youtube")) {
            player.setMediaSource(mediaSource);
            player.prepare();

            if (!category.equalsIgnoreCase("tv")) {
                isConnectedToInternet();

                // Positions are saved by onPause under the model's URL and looked up here under
                // this call's URI, so a resume prompt is offered for the stream the intent first
                // named. A saved 0 still counts and prompts for 00:00:00.
                long savedPosition = getSavedPosition(uri);

                if (savedPosition != -1) {
                    showContinueWatchingDialog(savedPosition);
                } else {
                    player.setPlayWhenReady(true);
                }

            } else {
                player.setPlayWhenReady(true);
            }
        }

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Once ready, it resets the retry budget and hides the spinner and reconnect
                // notice. The audio button shows only when more than one audio track group exists,
                // and the subtitle button when any text group exists. If several renderers share a
                // type, the last one counted decides.
                if (state == Player.STATE_READY) {
                    reconnectAttempts = 0; // Reset reconnection attempts on successful playback
                    reconnectMessage.setVisibility(View.GONE);
                    isPlaying = player.getPlayWhenReady();
                    progressBar.setVisibility(View.GONE);

                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                    int audioRendererCount = 0;
                    int subtitleRendererCount = 0;

                    if (mappedTrackInfo != null) {
                        int rendererCount = mappedTrackInfo.getRendererCount();
                        for (int i = 0; i < rendererCount; i++) {
                            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                                audioRendererCount = mappedTrackInfo.getTrackGroups(i).length;
                            }
                            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                                subtitleRendererCount = mappedTrackInfo.getTrackGroups(i).length;
                            }
                        }
                    }

                    audioTrackSelection.setVisibility(audioRendererCount > 1 ? View.VISIBLE : View.GONE);
                    subtitleTrackSelection.setVisibility(subtitleRendererCount > 0 ? View.VISIBLE : View.GONE);
                } else if (state == Player.STATE_BUFFERING) {
                    // Buffering shows the spinner and forces playWhenReady back on, so a pause
                    // made while buffering is undone.
                    isPlaying = false;
                    progressBar.setVisibility(View.VISIBLE);
                    player.setPlayWhenReady(true);
                } else if (state == Player.STATE_ENDED) {
                    // At the end, playback moves on to the next episode, if one exists. The video
                    // list holds the servers of the same title, so a movie stops here.
                    int nextEpisodeIndex = currentEpisodeIndex + 1;
                    List<Episode> episodeList = model.getEpisodeList(); // Assume que model é uma variável-membro da sua atividade

                    // Advances only while the model's episode list has a following entry. For a
                    // single video, or the last episode, playback just stops.
                    if (episodeList != null && nextEpisodeIndex < episodeList.size()) {
                        Episode nextEpisode = episodeList.get(nextEpisodeIndex);
                        String mediaUrl = nextEpisode.getFileUrl();
                        String videoType = nextEpisode.getFileType();

                        initVideoPlayer(mediaUrl, videoType);
                        currentEpisodeIndex = nextEpisodeIndex;
                    }
                } else {
                    // Idle state, after a stop or an error, hides the spinner without showing
                    // anything else.
                    isPlaying = false;
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Playing hides the pause banner and cancels its timeout. Pausing or waiting shows
                // the banner for 5 s.
                if (playWhenReady && player.getPlaybackState() == Player.STATE_READY) {
                    // O vídeo está em reprodução
                    isPlaying = true;
                    progressBar.setVisibility(View.GONE);
                    handler.removeCallbacks(hideBannerRunnable);
                    pausebanner.setVisibility(View.GONE);

                } else {
                    // O vídeo está em pausa ou aguardando
                    isPlaying = false;
                    progressBar.setVisibility(View.GONE);
                    pausebanner.setVisibility(View.VISIBLE);
                    // Esconde a bandeira após 5 segundos
                    handler.postDelayed(hideBannerRunnable, 5000);
                }
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                // Any seek hides the banner and cancels its pending timeout.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    // Reinicia o temporizador de esconder a bandeira
                    handler.removeCallbacks(hideBannerRunnable);
                    pausebanner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e(TAG, "Player error occurred: ", error);
                // Retries up to 50 times, 5 s apart, and each retry rebuilds the player through
                // initVideoPlayer. The counter is kept across retries and reset only by
                // STATE_READY or a channel click. After the limit, a long toast reports the
                // failure.
                if (reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
                    reconnectAttempts++;
                    reconnectMessage.setVisibility(View.VISIBLE);
                    // The retry plays the current channel, not the URI that failed. When no
                    // channel is set, the notice stays visible and nothing is retried.
                    handler.postDelayed(() -> {
                        if (currentChannel != null) {
                            reconnectMessage.setVisibility(View.GONE);
                            initVideoPlayer(currentChannel.getStreamUrl(), currentChannel.getStreamFrom());
                        }
                    }, RECONNECT_DELAY_MILLIS);
                } else {
                    reconnectMessage.setVisibility(View.GONE);
                    Toast.makeText(PlayerActivity.this, "Erro ao reproduzir o conteúdo. Por favor, tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // controllerVisibility holds the controller's last visibility. onBackPressed uses it to decide between
        // showing the controller and leaving.
        exoPlayerView.setControllerVisibilityListener(visibility -> controllerVisibility = visibility);
    }

    /**
     * Maps a few exact track labels to Portuguese names, for example "por t1" to "Português". Any
     * other label is returned unchanged.
     */
    private String replaceSubtitleName(String name) {
        if (name.equals("eng")) {
            name = "Inglês";
        } else if (name.equals("por t1")) {
            name = "Português";
        } else if (name.equals("spa t1")) {
            name = "Espanhol";
        } else if (name.equals("fra")) {
            name = "Francês";
        }

        return name;
    }
    /**
     * Exact-match table for progressive audio tracks, for example "eng t3" to "Inglês". Failing
     * every match, a label containing "stereo" has that word replaced with "áudio". The check is
     * case-sensitive, so "Stereo" stays as it is.
     */
    private String replaceAudioName(String name) {
        if (name.equals("eng")) {
            name = "Inglês";
        }  else if (name.equals("por")) {
            name = "Português";
        } else if (name.equals("esp")) {
            name = "Espanhol";
        } else if (name.equals("esp t2")) {
            name = "Espanhol";
        } else if (name.equals("esp t14")) {
            name = "Espanhol";
        } else if (name.equals("eng t3")) {
            name = "Inglês";
        } else if (name.equals("deu t12")) {
            name = "Deu";
        } else if (name.equals("eng t4")) {
            name = "Inglês";
        }else if (name.equals("fra")) {
            name = "Francês";
        }else if (name.equals("rus")) {
            name = "Russo";
        } else if (name.contains("stereo")) {
            // Only the lowercase word is replaced. The rest of the label is kept as it was.
            name = name.replace("stereo", "áudio");

        }
        return name;
    }
    /**
     * HLS audio labels carry different suffixes, such as "por a1". Here "stereo" is removed
     * outright, and any spacing or punctuation around it is left in place.
     */
    private String replaceHlsAudioName(String name) {
        if (name.equals("eng a2")) {
            name = "Inglês";
        }  else if (name.equals("por a1")) {
            name = "Português";
        } else if (name.equals("esp a2")) {
            name = "Espanhol";
        } else if (name.equals("fra a2")) {
            name = "Francês";
        } else if (name.equals("rus a2")) {
            name = "Russo";
        } else if (name.contains("stereo")) {
            name = name.replace("stereo", "");
        }
        return name;
    }

    /**
     * Stores the position in milliseconds under the stream URI, in a preferences file separate
     * from the saved channel. The player must not be null, and onPause checks that before calling.
     */
    private void saveCurrentPosition(String uri) {
        SharedPreferences sharedPreferences = getSharedPreferences("MyFilmesVOD", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long currentPosition = player.getCurrentPosition();
        editor.putLong(uri, currentPosition);
        editor.apply();
    }

    /**
     * Returns -1 when the URI was never saved, which initVideoPlayer reads as "start from the
     * beginning".
     */
    private long getSavedPosition(String uri) {
        SharedPreferences sharedPreferences = getSharedPreferences("MyFilmesVOD", MODE_PRIVATE);
        return sharedPreferences.getLong(uri, -1);
    }

    /**
     * The player is already playing when this opens. Yes seeks to the saved spot, and No simply
     * closes the dialog, so playback carries on from the start.
     */
    private void showContinueWatchingDialog(long savedPosition) {
        // Splits milliseconds into hours, minutes and seconds: 3,725,000 ms is 3,725 s, shown as
        // 01:02:05. Hours are not wrapped, so 30 hours shows as 30.
        String formattedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(savedPosition),
                TimeUnit.MILLISECONDS.toMinutes(savedPosition) % 60,
                TimeUnit.MILLISECONDS.toSeconds(savedPosition) % 60);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_continue_watching, null);
        TextView messageTextView = dialogView.findViewById(R.id.message);
        messageTextView.setText(getString(R.string.continue_watching_message, formattedTime));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        dialogView.findViewById(R.id.button_yes).setOnClickListener(v -> {
            player.seekTo(savedPosition);
            player.setPlayWhenReady(true);
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.button_no).setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Returns the first renderer that handles audio, or -1 before the player has mapped any
     * tracks.
     */
    private int findAudioRendererIndex(DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Seeks only when a start offset was given and playback is meant to run.
     */
    private void seekToStartPosition() {
        if (mStartingPosition > -1 && player.getPlayWhenReady()) {
            Log.d("VideoFragment", "Is prepped, seeking to " + mStartingPosition);
            player.seekTo(mStartingPosition);
        }
    }

    /**
     * Reads the wired interface's hardware address from sysfs for the user agents. A successful
     * read drops the colons and uppercases the 12 hex digits. A read failure keeps the default,
     * colons included. An empty file makes readLine return null, and null is then returned.
     */
    public static String getMacAddress() {
        String macAddress = "02:00:00:00:00:00"; // default value in case mac address is not available
        try {
            try (BufferedReader br = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
                macAddress = br.readLine();
                if (macAddress != null) {
                    macAddress = macAddress.toUpperCase().replace(":", "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Returns the installed versionName, or "Unknown" if the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        String appVersion;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "Unknown";
        }
        return appVersion;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Progressive source sent with the fixed user agent "user-agent".
     */
    private MediaSource mp3MediaSource(Uri selectedVideo) {
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("user-agent");
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);

        // Criando o MediaItem a partir do URI do stream de áudio
        MediaItem mediaItem = MediaItem.fromUri(selectedVideo);

        return factory.createMediaSource(mediaItem);
    }

    /**
     * Progressive source, for MP4 and similar files, whose user agent identifies the device model,
     * app version, Android release and the address from getMacAddress.
     */
    private MediaSource mediaSource(Uri selectedVideo, Context context) {
        String appVersion = getAppVersion(context);
        String androidVersion = getAndroidVersion();
        String macAddress = getMacAddress();
        // The agent has the form model_appVersion-MP4_av_androidRelease-_address. The HLS builder
        // differs only in its "-HLSav_" marker.
        String userAgent = Build.MODEL + "_" + appVersion + "-MP4_av_" + androidVersion + "-_" + macAddress;
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent);
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);

        // Criando o MediaItem a partir do URI do vídeo
        MediaItem mediaItem = MediaItem.fromUri(selectedVideo);

        return factory.createMediaSource(mediaItem);
    }

    /**
     * RTMP streams read through the RTMP extension's data source inside a progressive source.
     */
    private MediaSource rtmpMediaSource(Uri uri) {
        RtmpDataSourceFactory dataSourceFactory = new RtmpDataSourceFactory();
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);

        // Criando o MediaItem a partir do URI do stream RTMP
        MediaItem mediaItem = MediaItem.fromUri(uri);

        return factory.createMediaSource(mediaItem);
    }

    /**
     * Resolves a video page link asynchronously through the extractor, then plays the stream of
     * the requested itag using the deprecated prepare overload, which resets the position but
     * keeps the player state.
     */
    private void extractYoutubeUrl(String youtubeLink, final Context context,final int  itag) {
        @SuppressLint("StaticFieldLeak") YouTubeExtractor mExtractor = new YouTubeExtractor(context) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                if (ytFiles != null) {
                    // This uses the player that exists when the extraction finishes, not
                    // necessarily the one playing when it was started.
                    String dashUrl = ytFiles.get(itag).getUrl();
                    try {
                        MediaSource mediaSource = mediaSource(Uri.parse(dashUrl), context);
                        player.prepare(mediaSource, true, false);
                        exoPlayerView.setPlayer(player);
                        player.setPlayWhenReady(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };
        mExtractor.extract(youtubeLink, true, true);
    }

    /**
     * HLS source whose user agent has the same fields as in mediaSource, marked "-HLSav_".
     */
    private MediaSource hlsMediaSource(Uri uri, Context context) {

        String appVersion = getAppVersion(context);
        String androidVersion = getAndroidVersion();
        String macAddress = getMacAddress();

        String userAgent = Build.MODEL + "_" + appVersion + "-HLSav_" + androidVersion + "-_" + macAddress;

        HttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent);

        // Criando o MediaItem a partir do URI do stream HLS
        MediaItem mediaItem = MediaItem.fromUri(uri);

        return new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem);
    }

    /**
     * Relies on controllerVisibility. A hidden controller is shown and focused, and otherwise the
     * player is released and the activity leaves.
     */
    @Override
    public void onBackPressed() {
        if (controllerVisibility == View.GONE) {
            exoPlayerView.showController();
            exoPlayerView.requestFocus();
        } else {
            releasePlayer();
            super.onBackPressed();
        }
    }

    /**
     * Clears every handler callback and releases the player and the wake lock. The clock and guide
     * loops were already stopped in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(networkSpeedChecker);
        handler.removeCallbacksAndMessages(null); // Remove todos os outros callbacks
        releasePlayer();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved before releasePlayer, which nulls the player. Leaving by ESC or a second BACK has
        // released it already.
        if (player != null) saveCurrentPosition(model.getVideoUrl());
        timeHandler.removeCallbacks(updateTimeRunnable);
        handler.removeCallbacks(checkInternetRunnable); // Remove o callback
        if (internetCheckTask != null) internetCheckTask.cancel(true);
        epgUpdateHandler.removeCallbacks(epgUpdateRunnable); // Pause EPG updates
        // The player is released on every pause, so onResume must build a new one.
        releasePlayer();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release(); // onResume acquires it again
        }
    }

    /**
     * Runs in this order: acquire the wake lock, start the clock, start the connectivity loop,
     * rebuild the player if onPause released it, refresh the channel labels, restart the TV guide
     * loop, then fetch the model's now/next guide. For TV, several of these can each fetch the
     * labels, and whichever reply arrives last is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (wakeLock != null) {
            // The 10-minute timeout, 600,000 ms, frees the lock even if onPause never runs.
            wakeLock.acquire(10 * 60 * 1000L); // 10 minutes in milliseconds
        }
        timeHandler.post(updateTimeRunnable);
        handler.post(checkInternetRunnable);
        // On the first resume after onCreate, the player already exists and this is skipped.
        if (player == null) {
            // onPause released the player: the stream it played starts again.
            initVideoPlayer(playingUri, playingVideoType);
        }

        if (currentChannel != null) {
            updateChannelInfo(currentChannel); // Certifique-se de que currentChannel não é null
        } else {
            Log.d("ChannelInfo", "currentChannel é null no onResume");
        }
        if ("tv".equalsIgnoreCase(category)) {
            // Calling run() fetches now and schedules the next run two minutes later.
            epgUpdateRunnable.run(); // Resume EPG updates apenas para TV
        }
        // For TV, the model's guide can differ from the current channel's, and whichever reply
        // arrives last fills the labels.
        String epgUrl = model.getEpg();
        if (epgUrl == null || epgUrl.isEmpty()) {
            Log.d("EPGUpdate", "URL do EPG está nula ou vazia");
        } else {
            fetchEpgData(epgUrl); // Update the EPG information immediately
        }
    }

    /**
     * Refreshes the now/next labels from the current channel's guide. Without a channel or a guide
     * URL it only logs.
     */
    private void updateEpgInformation() {
        Log.d("EPGUpdate", "Iniciando updateEpgInformation");
        if (currentChannel != null) {
            String epgUrl = currentChannel.getEpg();
            Log.d("EPGUpdate", "Tentando atualizar EPG para o canal: " + currentChannel.getTvName() + " com URL: " + epgUrl);
            if (epgUrl != null && !epgUrl.isEmpty()) {
                fetchEpgData(epgUrl);
            } else {
                Log.d("EPGUpdate", "URL do EPG está nula ou vazia para o canal: " + currentChannel.getTvName());
            }
        } else {
            Log.d("EPGUpdate", "currentChannel é null em updateEpgInformation");
        }
    }

    /**
     * Stops and frees the player, and does nothing when there is none. Clearing the field is how
     * onResume knows to rebuild and how onPause knows to skip saving the position.
     */
    private void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            // Detaching the view from the player keeps the view from holding the released
            // instance.
            player = null;
            exoPlayerView.setPlayer(null);
        }
    }
}
