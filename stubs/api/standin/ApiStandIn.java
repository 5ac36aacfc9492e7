package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own API server, which can't be had: a small HTTP server on this machine
 * (127.0.0.1 only) that reads stubs/api/data.json and computes every answer from that data and the
 * request. Sign-in is a plain stand-in: it only compares email and password with the data file.
 * It also serves what the data's URLs point at: placeholder images, silent WAV streams, WebVTT
 * subtitles and XMLTV guides laid out around the current time. A guide answers after the system
 * property playone.epg.delay (ms, 0 unless a test sets it), and the server answers one request
 * at a time.
 */
public class ApiStandIn {
    private static final Gson GSON = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    private final String base;

    public ApiStandIn(int port) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/api/data.json")), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL that the app's API setting (system property playone.api.url) takes. */
    public String apiUrl() {
        return base + "api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089).apiUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/media/") && path.endsWith(".wav")) {
                send(ex, 200, "audio/wav", silentWav(20));
            } else if (path.startsWith("/media/") && path.endsWith(".vtt")) {
                send(ex, 200, "text/vtt", ("WEBVTT\n\n00:00.000 --> 00:05.000\n" + name(path) + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/epg/")) {
                try {
                    Thread.sleep(Long.getLong("playone.epg.delay", 0)); // a slow guide server, when a test asks
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                send(ex, 200, "application/xml", guide(name(path)).getBytes(StandardCharsets.UTF_8));
            } else if (!data.get("api_key").getAsString().equals(q.get("API-KEY"))) {
                json(ex, 403, error("Chave de API inválida"));
            } else {
                api(ex, path.substring("/api/".length()), q);
            }
        } catch (RuntimeException e) {
            json(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private void api(HttpExchange ex, String endpoint, Map<String, String> q) throws IOException {
        switch (endpoint) {
            case "config": {
                JsonObject body = new JsonObject();
                body.add("app_config", data.get("config"));
                json(ex, 200, body);
                return;
            }
            case "login":
            case "unlink_device": {
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    boolean device = endpoint.equals("login") || u.get("user_id").getAsString().equals(q.get("mac"));
                    if (u.get("email").getAsString().equalsIgnoreCase(q.getOrDefault("email", ""))
                            && u.get("password").getAsString().equals(q.get("password")) && device) {
                        JsonObject user = u.deepCopy();
                        user.remove("password");
                        json(ex, 200, user);
                        return;
                    }
                }
                json(ex, 401, error("E-mail, senha ou dispositivo inválidos"));
                return;
            }
            case "home_content": {
                JsonObject home = new JsonObject();
                home.add("slider", contents(t -> t.get("slider").getAsBoolean()));
                home.add("movies", contents(t -> t.get("type").getAsString().equals("movie")));
                home.add("tvseries", contents(t -> t.get("type").getAsString().equals("tvseries")));
                JsonArray tv = new JsonArray();
                for (JsonElement c : channels()) {
                    JsonObject ch = c.getAsJsonObject(), item = new JsonObject();
                    item.addProperty("videos_id", ch.get("live_tv_id").getAsString());
                    item.addProperty("title", ch.get("tv_name").getAsString());
                    item.add("thumbnail_url", ch.get("thumbnail_url"));
                    item.add("poster_url", ch.get("thumbnail_url"));
                    item.add("epg", ch.get("epg"));
                    tv.add(item);
                }
                home.add("tv", tv);
                home.add("live_tv", channels());
                home.add("genres", imaged("genres", "name"));
                home.add("countries", imaged("countries", "description"));
                home.add("sagas", imaged("sagas", "name"));
                home.add("providers", imaged("providers", "name"));
                json(ex, 200, home);
                return;
            }
            case "details": {
                for (JsonElement e : data.getAsJsonArray("titles")) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("videos_id").getAsString().equals(q.get("id"))) {
                        json(ex, 200, details(t));
                        return;
                    }
                }
                json(ex, 404, error("Título não encontrado"));
                return;
            }
            case "saga_titles":
                json(ex, 200, contents(t -> t.get("saga").getAsString().equals(q.get("id"))));
                return;
            case "provider_titles":
                json(ex, 200, contents(t -> t.get("provider").getAsString().equals(q.get("id"))));
                return;
            case "search": {
                String query = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                JsonArray found = new JsonArray();
                for (JsonElement e : contents(t -> !query.isEmpty() && t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query))) {
                    JsonObject item = e.getAsJsonObject();
                    item.addProperty("type", item.get("is_tvseries").getAsString().equals("1") ? "tvseries" : "movie");
                    found.add(item);
                }
                json(ex, 200, found);
                return;
            }
            case "v130/all_tv_channel_by_category": {
                JsonArray categories = new JsonArray();
                for (JsonElement name : data.getAsJsonArray("categories")) {
                    JsonObject category = new JsonObject();
                    JsonArray list = new JsonArray();
                    for (JsonElement c : channels()) {
                        if (c.getAsJsonObject().get("category").equals(name)) list.add(c);
                    }
                    category.add("title", name);
                    category.add("channels", list);
                    categories.add(category);
                }
                json(ex, 200, categories);
                return;
            }
            default:
                json(ex, 404, error("Endpoint desconhecido: " + endpoint));
        }
    }

    private JsonArray channels() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject().deepCopy();
            String id = ch.get("live_tv_id").getAsString();
            ch.remove("programmes");
            ch.addProperty("thumbnail_url", base + "img/canal_" + id + ".png");
            ch.addProperty("epg", base + "epg/" + id + ".xml");
            ch.addProperty("stream_url", ch.get("stream_from").getAsString().equals("rtmp")
                    ? "rtmp://127.0.0.1/live/" + id : base + "media/canal_" + id + ".wav");
            out.add(ch);
        }
        return out;
    }

    private JsonArray imaged(String list, String nameKey) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("image_url", base + "img/" + list + "_" + item.get(nameKey).getAsString().hashCode() + ".png");
            out.add(item);
        }
        return out;
    }

    private JsonArray contents(Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("titles")) {
            JsonObject t = e.getAsJsonObject();
            if (!filter.test(t)) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"videos_id", "title", "rating", "idade"}) item.add(key, t.get(key));
            item.addProperty("thumbnail_url", base + "img/thumb_" + t.get("videos_id").getAsString() + ".png");
            item.addProperty("poster_url", base + "img/poster_" + t.get("videos_id").getAsString() + ".png");
            item.addProperty("is_tvseries", t.get("type").getAsString().equals("tvseries") ? "1" : "0");
            out.add(item);
        }
        return out;
    }

    private JsonObject details(JsonObject t) {
        String id = t.get("videos_id").getAsString();
        JsonObject d = contents(x -> x == t).get(0).getAsJsonObject();
        for (String key : new String[]{"type", "description", "is_paid"}) d.add(key, t.get(key));
        JsonArray videos = new JsonArray(), episodes = new JsonArray(), related = new JsonArray();
        int n = 0;
        for (JsonElement v : t.has("videos") ? t.getAsJsonArray("videos") : new JsonArray()) {
            JsonObject video = v.getAsJsonObject(), out = new JsonObject();
            JsonArray subtitles = new JsonArray();
            for (JsonElement label : video.getAsJsonArray("subtitles")) {
                JsonObject s = new JsonObject();
                s.add("label", label);
                s.addProperty("url", base + "media/" + id + "_" + label.getAsString().hashCode() + ".vtt");
                subtitles.add(s);
            }
            out.add("label", video.get("label"));
            out.add("file_type", video.get("file_type"));
            out.addProperty("file_url", base + "media/" + id + "_" + (++n) + ".wav");
            out.add("subtitle", subtitles);
            videos.add(out);
        }
        for (int i = 1; t.has("episodes") && i <= t.get("episodes").getAsInt(); i++) {
            JsonObject ep = new JsonObject();
            ep.addProperty("title", "Episódio " + i);
            ep.addProperty("file_type", "mp4");
            ep.addProperty("file_url", base + "media/" + id + "_ep" + i + ".wav");
            episodes.add(ep);
        }
        for (JsonElement e : contents(x -> x != t && x.get("genre").equals(t.get("genre")))) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("type", r.get("is_tvseries").getAsString().equals("1") ? "tvseries" : "movie");
            related.add(r);
        }
        d.add("videos", videos);
        d.add("episodes", episodes);
        d.add("related", related);
        return d;
    }

    /** XMLTV guide: the channel's programmes repeat, one hour each, from yesterday to a week ahead. */
    private String guide(String id) {
        JsonArray titles = null;
        for (JsonElement e : data.getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("live_tv_id").getAsString().equals(id)) titles = e.getAsJsonObject().getAsJsonArray("programmes");
        }
        if (titles == null) throw new IllegalArgumentException("Canal desconhecido: " + id);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long hour = 3600_000L, start = System.currentTimeMillis() / hour * hour - 24 * hour;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (int i = 0; i < 8 * 24; i++) {
            long s = start + i * hour;
            String title = titles.get((int) ((s / hour) % titles.size())).getAsString();
            xml.append("<programme start=\"").append(f.format(new Date(s))).append("\" stop=\"").append(f.format(new Date(s + hour)))
                    .append("\" channel=\"").append(id).append("\"><title>").append(title).append("</title><desc>")
                    .append(title).append(" no canal ").append(id).append("</desc></programme>\n");
        }
        return xml.append("</tv>\n").toString();
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 90; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 8 kHz, 8-bit mono PCM silence: a stream that the player can decode without a video decoder. */
    private static byte[] silentWav(int seconds) {
        int n = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    private static String name(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.substring(0, last.lastIndexOf('.'));
    }

    private static JsonObject error(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        return e;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
