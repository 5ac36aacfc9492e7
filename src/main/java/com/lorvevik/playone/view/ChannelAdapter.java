package com.lorvevik.playone.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvevik.playone.R;
import com.lorvevik.playone.model.Channel;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Adapter for the channel list. It tracks both the highlighted row index and the playing channel
 * id, and ids are compared as strings everywhere except simulateChannelClickById.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    private final List<Channel> channels;
    private final Context context; // Armazena o contexto
    private OnChannelClickListener onChannelClickListener;
    private int currentChannelPosition;   // Posição atual do canal selecionado
    private Runnable clickRunnable; // Tarefa pendente
    private String currentPlayingChannelId = null;
    /**
     * Shared by every row, so a new click on any row cancels a click still pending from any other
     * row.
     */
    private final Handler clickHandler = new Handler(Looper.getMainLooper()); // Handler para controle de cliques

    // Método para atualizar a lista de canais e a posição atual
    public void updateChannels(List<Channel> newChannels, String currentPlayingChannelId) {
        // Refills the caller's list in place. The playing id is resolved afterwards so the
        // position is looked up against the new contents.
        this.channels.clear();
        this.channels.addAll(newChannels);
        setCurrentPlayingChannelId(currentPlayingChannelId); // Atualiza o canal em reprodução
        // Certifique-se de que o RecyclerView será notificado no thread principal
        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
    }

    // Método para obter o currentPlayingChannelId
    public String getCurrentPlayingChannelId() {
        return currentPlayingChannelId;
    }

    // Método para obter a posição atual do canal em reprodução
    public int getCurrentChannelPosition() {
        return currentChannelPosition;
    }

    // Método para obter o objeto Channel do canal em reprodução
    public Channel getCurrentPlayingChannel() {
        // Also covers -1, which is the value after no id matched, and an index left stale after
        // the list shrank.
        if (currentChannelPosition >= 0 && currentChannelPosition < channels.size()) {
            return channels.get(currentChannelPosition); // Retorna o canal na posição atual
        }
        return null; // Retorna null se a posição não for válida
    }

    /**
     * The list is kept by reference, and updateChannels later clears and refills that same object.
     */
    public ChannelAdapter(Context context, List<Channel> channels, int currentChannelPosition) {
        this.context = context; // Armazena o contexto
        this.channels = channels;
        this.currentChannelPosition = currentChannelPosition; // Inicializa com a posição atual

    }
    /**
     * The first matching row wins. On no match the position becomes -1, but the id stored here is
     * kept, so the id and position can disagree.
     */
    public void setCurrentPlayingChannelId(String channelId) {
        this.currentPlayingChannelId = channelId;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getLiveTvId().equals(channelId)) {
                setCurrentChannelPosition(i); // Atualiza a posição e visualmente
                return;
            }
        }
        setCurrentChannelPosition(RecyclerView.NO_POSITION); // Nenhum canal encontrado
    }
    /**
     * Ids are compared as numbers, so "007" matches 7. Rows whose id is not numeric are logged and
     * skipped. Unlike a real click, this has no 300 ms delay and always calls onChannelClick, even
     * when the row is already current. When nothing matches, nothing happens.
     */
    public void simulateChannelClickById(long channelId) {
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            try {
                if (Long.parseLong(channel.getLiveTvId()) == channelId) {
                    setCurrentChannelPosition(i); // Atualiza a posição atual
                    if (onChannelClickListener != null) {
                        onChannelClickListener.onChannelClick(channel); // Dispara o clique programaticamente
                    }
                    return;
                }
            } catch (NumberFormatException e) {
                Log.e("ChannelAdapter", "Erro ao converter ID do canal", e);
            }
        }
    }
    // Método para criar o borda de fundo
    private StateListDrawable createBorderBackground() {
        // Cria o StateListDrawable
        StateListDrawable states = new StateListDrawable();

        // Borda para estado "focado"
        GradientDrawable focusedBorder = new GradientDrawable();
        focusedBorder.setColor(ContextCompat.getColor(context, android.R.color.transparent)); // Fundo transparente
        focusedBorder.setStroke(3, ContextCompat.getColor(context, android.R.color.holo_blue_dark)); // Borda azul
        focusedBorder.setCornerRadius(10); // Ajuste o raio conforme necessário

        // Estado padrão
        GradientDrawable defaultBorder = new GradientDrawable();
        defaultBorder.setColor(ContextCompat.getColor(context, android.R.color.transparent)); // Fundo padrão transparente
        defaultBorder.setCornerRadius(10); // Raio consistente

        // Configurando os estados no StateListDrawable
        states.addState(new int[]{android.R.attr.state_focused}, focusedBorder); // Estado focado
        // This entry must stay last, because the drawable uses the first entry whose states match
        // and an empty state set matches every state. The stroke width and radius above are in
        // pixels.
        states.addState(new int[]{}, defaultBorder); // Estado padrão

        return states;
    }
    // Método para configurar o listener de clique
    public void setOnChannelClickListener(OnChannelClickListener listener) {
        this.onChannelClickListener = listener;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_channel, parent, false);

        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        Channel channel = channels.get(position);  // Obter o canal da lista
        holder.bind(channel, position);  // Passar o channel e a posição para o holder
    }
    @Override
    public int getItemCount() {
        return channels.size();
    }

    // Método para definir a posição atual do canal selecionado
    public void setCurrentChannelPosition(int newPosition) {
        int oldPosition = currentChannelPosition; // Posição antiga
        currentChannelPosition = newPosition;
        // Atualizar o ID do canal atual
        if (channels != null && newPosition >= 0 && newPosition < channels.size()) {
            currentPlayingChannelId = channels.get(newPosition).getLiveTvId();
        }
        new Handler().post(() -> {
            // oldPosition was captured before the update, so the previous row is redrawn without
            // its play icon.
            notifyItemChanged(oldPosition);  // Atualiza o item antigo
            notifyItemChanged(newPosition);  // Atualiza o item novo
        });
    }
    /**
     * onChannelClick fires when switching to a different row. onChannelSelected fires when the
     * already current row is clicked again.
     */
    public interface OnChannelClickListener {
        void onChannelClick(Channel channel);
        void onChannelSelected();
    }

    // ViewHolder para representar cada item da lista
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView playIcon,channelThumbnail;
        TextView channelId, channelName , channelProgram ;
        Call currentEpgCall; // Referência para a chamada EPG
        final Handler handler = new Handler(); // Handler do timeout do EPG desta linha

        ChannelViewHolder(View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.play_icon);
            // Vincula as views aos atributos diretamente no construtor
            channelThumbnail = itemView.findViewById(R.id.channel_thumbnail);
            channelId = itemView.findViewById(R.id.channel_id);
            channelName = itemView.findViewById(R.id.channel_name);
            itemView.setBackgroundResource(R.drawable.selector_item_bg_canal);
            channelProgram = itemView.findViewById(R.id.channel_program);
            channelProgram.setSelected(true); // Habilita o marquee

            // Listener para alterar o fundo do item quando focado ou perder o foco
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Quando o item ganha o foco
                    v.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_item_bg_canal));
                    v.setElevation(300); // Simular maior destaque ao focar
                    // Ativar o marquee
                    channelName.setSelected(true);
                    channelProgram.setSelected(true);
                } else {
                    // Quando o item perde o foco
                    v.setBackgroundResource(0); // Remove o fundo ao perder o foco
                    v.setElevation(0);
                    // Desativar o marquee
                    channelName.setSelected(false);
                    channelProgram.setSelected(false);
                }
            });

            // Listener de clique no item
            itemView.setOnClickListener(view -> {
                // Cancelar qualquer clique pendente
                clickHandler.removeCallbacksAndMessages(null);

                // Atribuir a tarefa pendente de clique único
                clickRunnable = () -> {
                    // The position is read when the delayed task runs, not at click time. Since
                    // each click cancels the pending one, only the last click within 300 ms takes
                    // effect.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onChannelClickListener != null) {
                        Channel selectedChannel = channels.get(position);
                        currentPlayingChannelId = selectedChannel.getLiveTvId();

                        // Re-clicking the current row keeps the position and does not call
                        // onChannelClick again.
                        if (position == currentChannelPosition) {
                            onChannelClickListener.onChannelSelected();
                        } else {
                            // The position is updated before notifying, so the listener already
                            // sees the new getCurrentPlayingChannel().
                            setCurrentChannelPosition(position);
                            onChannelClickListener.onChannelClick(selectedChannel);
                        }
                    }
                };

                // Invocar a tarefa de clique único com um atraso de 300ms
                clickHandler.postDelayed(clickRunnable, 300);
            });
        }

        /**
         * A recycled holder is fully reset here: image, texts and progress. A 10 s fallback text
         * is scheduled, and the guide is fetched and parsed off the main thread.
         */
        void bind(Channel channel, int position) {
            // Carrega a imagem usando Glide
            Glide.with(context)
                    .load(channel.getThumbnailUrl())
                    .error(R.drawable.app_icon_your_company)
                    .placeholder(R.drawable.app_icon_your_company)
                    .into(channelThumbnail);

            // Define os textos do canal
            channelId.setText(channel.getLiveTvId());
            channelName.setText(channel.getTvName());

            // Placeholder inicial para o EPG
            channelProgram.setText("Carregando...");

            // Reinicia o progresso para 0 (caso o ProgressBar seja visível aqui)
            ProgressBar progressBar = itemView.findViewById(R.id.channel_progress);
            if (progressBar != null) {
                progressBar.setProgress(0); // Define o progresso inicial para 0
            }

            // Cancela a chamada EPG anterior, se houver
            if (currentEpgCall != null && !currentEpgCall.isCanceled()) {
                // Stops fetching the guide of the channel this holder showed before. Its results
                // still on their way see the call cancelled and are dropped.
                currentEpgCall.cancel();
            }
            handler.removeCallbacksAndMessages(null); // Remove o timeout do canal anterior

            // Define o timeout
            Runnable timeoutRunnable = () -> channelProgram.setText("Informação não disponível no momento");
            // The fallback is removed after a successful response is processed, on an error, on the
            // next bind, or when there is no guide URL.
            handler.postDelayed(timeoutRunnable, 10000);

            // Verifica se o canal tem um EPG disponível
            String epgUrl = channel.getEpg();
            if (epgUrl != null && !epgUrl.isEmpty()) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(epgUrl).build();
                Call call = currentEpgCall = client.newCall(request); // This bind's own call

                // Executa a chamada EPG em uma nova thread
                new Thread(() -> {
                    try {
                        // execute() blocks, which is why it runs on this separate thread.
                        Response response = call.execute();
                        if (response.isSuccessful() && response.body() != null) {
                            String xmlContent = response.body().string();

                            // Configura o parser XMLPull
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = factory.newPullParser();
                            parser.setInput(new StringReader(xmlContent));

                            // Inicializa variáveis
                            int eventType = parser.getEventType();
                            String title = "";
                            boolean foundActiveProgram = false;
                            Date currentDate = new Date();
                            // Each timestamp needs 14 digits, a space and a numeric offset such as
                            // +0000 or -0300. The offset in the text decides the instant.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                            // Analisa os eventos XML
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                // Missing start or stop attributes make parse throw, which lands
                                // in the catch below.
                                if (eventType == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(parser.getName())) {
                                    String start = parser.getAttributeValue(null, "start");
                                    String stop = parser.getAttributeValue(null, "stop");

                                    Date programStart = sdf.parse(start);
                                    Date programEnd = sdf.parse(stop);

                                    // Both bounds are inclusive, and the first active programme
                                    // found is the one shown.
                                    if (!currentDate.before(programStart) && !currentDate.after(programEnd)) {
                                        foundActiveProgram = true;

                                        // Encontrar o título
                                        while (eventType != XmlPullParser.END_TAG || !"programme".equals(parser.getName())) {
                                            if (eventType == XmlPullParser.START_TAG && "title".equalsIgnoreCase(parser.getName())) {
                                                title = parser.nextText();
                                                break;
                                            }
                                            eventType = parser.next();
                                        }

                                        // Calcular o progresso
                                        long programDuration = programEnd.getTime() - programStart.getTime();
                                        long elapsedDuration = currentDate.getTime() - programStart.getTime();
                                        // Percentage of the programme elapsed, truncated. For
                                        // example, 900000 ms elapsed of 3600000 ms gives 25. The
                                        // inclusive bounds keep it within 0..100.
                                        int progress = (int) ((100 * elapsedDuration) / programDuration);

                                        // Preparar variáveis para a thread principal
                                        String finalTitle = title.isEmpty() ? "Informação não Disponível" : title;

                                        // Atualiza a UI na thread principal
                                        itemView.post(() -> {
                                            if (call.isCanceled()) return; // A linha já mostra outro canal
                                            channelProgram.setText(finalTitle); // Atualiza a descrição
                                            progressBar.setProgress(progress); // Atualiza o progresso
                                        });
                                        break;
                                    }
                                }
                                eventType = parser.next();
                            }

                            // The guide loaded, but no programme covers the current time.
                            if (!foundActiveProgram) {
                                itemView.post(() -> {
                                    if (!call.isCanceled()) channelProgram.setText("Informação não disponível no momento");
                                });
                            }

                            // Remove o timeout após a resposta ser processada
                            handler.removeCallbacks(timeoutRunnable);
                        }
                        response.close();
                    } catch (Exception e) {
                        // Network, parse and date errors all end up here, as does a call cancelled
                        // by the next bind.
                        handler.removeCallbacks(timeoutRunnable);
                        itemView.post(() -> {
                            if (!call.isCanceled()) channelProgram.setText("Erro ao processar a Informação");
                        });
                    }
                }).start();
            } else {
                // With no URL there is nothing to wait for, so the fallback is shown at once.
                channelProgram.setText("Informação não disponível");
                handler.removeCallbacks(timeoutRunnable);
            }

            // Configura o plano de fundo e visibilidade do ícone para o canal selecionado
            if (position == currentChannelPosition) {
                // Only the row at currentChannelPosition shows the animated play icon. Hiding it
                // on the other rows clears an icon left over from recycling.
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.fui_transparent));
                Glide.with(context).asGif().load(R.drawable.playcanal).into(playIcon);
                playIcon.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                playIcon.setVisibility(View.GONE);
            }
        }
    }
}
