/*
 * STAND-IN for the ad server, which cannot be had here. A small HTTP server on 127.0.0.1 using
 * only the JDK's com.sun.net.httpserver. Its answers are built from stubs/ad-server.json and the
 * request; the JSON keys are the library's Constants. It keeps every request and every decoded
 * upload line where a test can read them. Run it on its own with the README's command.
 */
package com.briratia.stubs;

import com.briratia.Ad;
import com.briratia.impl.Constants;
import com.briratia.impl.config.ServerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class AdServerStandIn {
    public static final String DATA_FILE = "stubs/ad-server.json";
    private final HttpServer server;
    private final JSONObject data;
    private final String base;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, List<String>> uploads = Collections.synchronizedMap(new TreeMap<String, List<String>>());

    public AdServerStandIn(int port, Path dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on the port (0 picks a free one) with stubs/ad-server.json. */
    public static AdServerStandIn start(int port) throws Exception {
        return new AdServerStandIn(port, Paths.get(DATA_FILE));
    }

    public static void main(String[] args) throws Exception {
        AdServerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8391);
        System.out.println("ad server stand-in on " + standIn.baseUrl() + " (Ctrl-C stops it)");
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request whose path starts with the prefix, as "path?query", oldest first. */
    public List<String> requests(String pathPrefix) {
        List<String> found = new ArrayList<String>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(pathPrefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** The decoded report lines accepted on a channel, oldest first. */
    public List<String> uploads(ServerConfig.ChannelType channel) {
        List<String> lines = uploads.get(channel.path);
        return lines == null ? new ArrayList<String>() : new ArrayList<String>(lines);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            requests.add(path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            if (path.equals(ServerConfig.ReportType.CHECK_PLACEMENT_ID.path)) {
                sendJson(exchange, placements(query));
            } else if (path.equals(ServerConfig.ReportType.NATIVE_NEW.path)) {
                if (!signed(query)) {
                    send(exchange, 403, "text/plain", bytes("bad sign"));
                } else {
                    sendJson(exchange, offers(query));
                }
            } else if (path.equals(ServerConfig.ReportType.DSP_CONFIG.path)) {
                JSONObject dsp = data.optJSONObject("dsp").optJSONObject(query.get(Constants.PARAM_PLACEMENT));
                if (dsp == null) {
                    send(exchange, 204, "text/plain", new byte[0]);
                } else {
                    sendJson(exchange, dspConfig(query.get(Constants.PARAM_PLACEMENT), dsp));
                }
            } else if (path.equals(ServerConfig.ReportType.APP_CONFIG.path)) {
                JSONObject app = app(query);
                if (app == null) {
                    send(exchange, 404, "text/plain", bytes("unknown app key"));
                } else {
                    sendJson(exchange, app.getJSONObject("config").toString());
                }
            } else if (path.startsWith("/click/")) {
                click(exchange, path, query);
            } else if (path.startsWith("/img/")) {
                boolean icon = path.endsWith("_icon.png");
                send(exchange, 200, "image/png", icon ? png(16, 16, 0xFF8F00) : png(60, 31, 0x00897B));
            } else if (path.startsWith("/ping/")) {
                send(exchange, 200, "text/plain", bytes("ok"));
            } else if (path.equals(ServerConfig.ChannelType.UPLOAD.path)) {
                upload(exchange, ServerConfig.ChannelType.UPLOAD, Constants.STORE_CIPHER_KEY);
            } else if (path.equals(ServerConfig.ChannelType.COMMON.path)) {
                upload(exchange, ServerConfig.ChannelType.COMMON, Constants.UPLOADER_CIPHER_KEY);
            } else {
                send(exchange, 404, "text/plain", bytes("not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    private JSONObject app(Map<String, String> query) {
        String key = query.get(Constants.PARAM_APP_KEY);
        return key == null ? null : data.optJSONObject("apps").optJSONObject(key);
    }

    /** The placement list, in PlacementChecker's layout. */
    private String placements(Map<String, String> query) throws Exception {
        JSONObject app = app(query);
        JSONObject status = new JSONObject();
        JSONObject reply = new JSONObject().put(Constants.PLACEMENT_STATUS, status);
        if (app == null) {
            return reply.put(Constants.PLACEMENT_DATA, "").toString();
        }
        JSONArray list = new JSONArray();
        JSONArray placements = data.getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.getJSONObject(i);
            list.put(new JSONObject().put(Constants.PLACEMENT_ID, placement.getString("id")).put(Constants.PLACEMENT_TYPE, placement.getInt("type")));
        }
        int compress = app.optInt("compress");
        status.put(Constants.PLACEMENT_CODE, 200).put(Constants.PLACEMENT_COMPRESS, compress);
        String payload = new JSONObject().put(Constants.PLACEMENT_LIST, list).toString();
        return reply.put(Constants.PLACEMENT_DATA, encode(payload, compress, Constants.DATA_CIPHER_KEY)).toString();
    }

    /** Offers for the placement (all campaigns when the request names none), in AdResponse's first layout. */
    private String offers(Map<String, String> query) throws Exception {
        JSONObject app = app(query);
        JSONObject meta = new JSONObject().put(Constants.REPLY_TIMESTAMP, System.currentTimeMillis())
                .put(Constants.REPLY_CONNECT_TIMEOUT, 5000).put(Constants.REPLY_READ_TIMEOUT, 5000);
        JSONObject reply = new JSONObject().put(Constants.REPLY_META, meta);
        if (app == null || !app.optBoolean("offers", true)) {
            meta.put(Constants.REPLY_STATUS, 0).put(Constants.REPLY_MESSAGE, app == null ? "unknown app key" : "no offers for this app");
            return reply.toString();
        }
        String placement = query.get(Constants.PARAM_PLACEMENT);
        boolean wantsCreative = String.valueOf(query.get(Constants.PARAM_CREATIVES)).contains(Ad.AD_CREATIVE_SIZE_1200x627);
        JSONArray items = new JSONArray();
        JSONArray campaigns = data.getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            if (placement != null && !listed(campaign.optJSONArray("placements"), placement)
                    && !listed(campaign.optJSONArray("triggers"), placement)) {
                continue;
            }
            items.put(item(campaign, wantsCreative, items.length()));
        }
        JSONObject offers = data.getJSONObject("offers");
        JSONObject payload = new JSONObject()
                .put(Constants.REPLY_TTL, offers.getLong("ttl"))
                .put(Constants.REPLY_COUNTERS, new JSONObject().put(Constants.COUNTER_MAX_SHOWS_KEY, offers.getInt("maxShows")).put(Constants.COUNTER_MAX_CLICKS_KEY, offers.getInt("maxClicks")))
                .put(Constants.REPLY_CONFIG, campaignConfig(offers.getJSONObject("config")))
                .put(Constants.REPLY_ITEMS, items);
        int compress = app.optInt("compress");
        meta.put(Constants.REPLY_STATUS, 1).put(Constants.REPLY_MESSAGE, "ok").put(Constants.REPLY_COMPRESS, compress);
        return reply.put(Constants.REPLY_DATA, encode(payload.toString(), compress, Constants.DATA_CIPHER_KEY)).toString();
    }

    private static boolean listed(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject campaignConfig(JSONObject config) throws Exception {
        return new JSONObject().put(Constants.CAMPAIGN_TITLE_KEY, config.getString("title")).put(Constants.CAMPAIGN_MESSAGE_KEY, config.getString("message"))
                .put(Constants.CAMPAIGN_CHANNEL_KEY, config.getString("channel"))
                .put(Constants.CAMPAIGN_PLATFORM_KEY, config.getString("platform"));
    }

    private JSONObject item(JSONObject campaign, boolean wantsCreative, int position) throws Exception {
        String id = campaign.getString("id");
        JSONObject triggers = new JSONObject();
        if (wantsCreative && campaign.getBoolean("image")) {
            triggers.put(Ad.AD_CREATIVE_SIZE_1200x627, new JSONArray().put(base + "/img/" + id + "_1200x627.png"));
        }
        // an offer made after the install of another package is triggered by that package's name
        JSONArray installs = campaign.optJSONArray("triggers");
        for (int i = 0; installs != null && i < installs.length(); i++) {
            triggers.put(installs.getString(i), new JSONArray().put(base + "/click/" + id));
        }
        JSONObject info = new JSONObject()
                .put(Constants.CAMPAIGN_ID_KEY, id)
                .put(Constants.CAMPAIGN_INFO_TITLE_KEY, campaign.getString("title"))
                .put(Constants.CAMPAIGN_IMPRESSION_URL_KEY, base + "/ping/imp/" + id)
                .put(Constants.CAMPAIGN_CLICK_URL_KEY, base + "/click/" + id)
                .put(Constants.CAMPAIGN_ICON_KEY, base + "/img/" + id + "_icon.png")
                .put(Constants.CAMPAIGN_PACKAGE_NAME_KEY, campaign.getString("packageName"))
                .put(Constants.CAMPAIGN_DESCRIPTION_KEY, campaign.getString("description"))
                .put(Constants.CAMPAIGN_IMAGE_URL_KEY, campaign.getBoolean("image") ? base + "/img/" + id + "_1200x627.png" : "")
                .put(Constants.CAMPAIGN_TRACKING_URL_KEY, base + "/ping/track/" + id)
                .put(Constants.CAMPAIGN_RATING_KEY, campaign.getDouble("rating"))
                .put(Constants.CAMPAIGN_CTA_KEY, campaign.getString("callToAction"))
                .put(Constants.CAMPAIGN_SIZE_KEY, campaign.getLong("size"));
        return new JSONObject()
                .put(Constants.ITEM_TYPE_KEY, 1)
                .put(Constants.ITEM_LOAD_TYPE_KEY, campaign.getBoolean("image") ? 2 : 1)
                .put(Constants.ITEM_FLAG_KEY, campaign.getInt("flag"))
                .put(Constants.ITEM_PRIORITY_KEY, 1)
                .put(Constants.ITEM_TRIGGERS_KEY, triggers)
                .put(Constants.ITEM_CAMPAIGN_KEY, info)
                .put(Constants.ITEM_SOURCE_KEY, "stand-in")
                .put(Constants.ITEM_POSITION_KEY, position);
    }

    private String dspConfig(String placement, JSONObject dsp) throws Exception {
        JSONObject banner = new JSONObject(dsp.getJSONObject("banner").toString())
                .put(Constants.DSP_CLICK_TRACK_URL, base + "/ping/dsp/" + placement + "/click");
        JSONObject landing = new JSONObject(dsp.getJSONObject("landing").toString())
                .put(Constants.DSP_IMPRESSION_URL, base + "/ping/dsp/" + placement + "/imp");
        return new JSONObject().put(Constants.DSP_BANNER, banner).put(Constants.DSP_LANDING, landing).toString();
    }

    /**
     * A click link redirects twice, to the store page of the campaign's package. The same link
     * with the campaign parameter is the install attribution: it is answered 200.
     */
    private void click(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        String[] parts = path.split("/");
        JSONObject campaign = campaign(parts.length > 2 ? parts[2] : "");
        if (campaign == null) {
            send(exchange, 404, "text/plain", bytes("unknown campaign"));
        } else if (query.containsKey(Constants.CAMP_ID_PARAM)) {
            send(exchange, 200, "text/plain", bytes("attributed"));
        } else {
            String location = parts.length > 3 ? Constants.MARKET_URI_PREFIX + campaign.getString("packageName")
                    : base + path + "/store";
            exchange.getResponseHeaders().set("Location", location);
            send(exchange, 302, "text/plain", new byte[0]);
        }
    }

    private JSONObject campaign(String id) {
        JSONArray campaigns = data.optJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            if (campaigns.optJSONObject(i).optString("id").equals(id)) {
                return campaigns.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Undoes what the library applies to a report body: gzip, then the XOR of every key byte over
     * hex text, then URL encoding. Lines from an unknown app key are refused with 403.
     */
    private void upload(HttpExchange exchange, ServerConfig.ChannelType channel, String key) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String hex = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.US_ASCII);
        byte[] xored = new byte[hex.length() / 2];
        byte mask = 0;
        for (byte k : key.getBytes(StandardCharsets.UTF_8)) {
            mask ^= k;
        }
        for (int i = 0; i < xored.length; i++) {
            xored[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ mask);
        }
        String text = URLDecoder.decode(new String(xored, StandardCharsets.UTF_8), "UTF-8");
        List<String> lines = new ArrayList<String>();
        for (String line : text.split("\r")) {
            String[] fields = line.split("\\|", -1);
            if (fields.length < 4 || !data.optJSONObject("apps").has(fields[3])) {
                send(exchange, 403, "text/plain", bytes("unknown app key"));
                return;
            }
            lines.add(line);
        }
        synchronized (uploads) {
            List<String> kept = uploads.get(channel.path);
            if (kept == null) {
                uploads.put(channel.path, kept = new ArrayList<String>());
            }
            kept.addAll(lines);
        }
        send(exchange, 200, "text/plain", bytes("ok"));
    }

    /** The offer request's sign: the MD5 of its sorted parameters, without the sign, and the app key. */
    private static boolean signed(Map<String, String> query) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            if (!entry.getKey().equals(Constants.PARAM_SIGN)) {
                sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        sb.append(query.get(Constants.PARAM_APP_KEY));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(query.get(Constants.PARAM_SIGN));
    }

    /** 0 plain, 1 gzip, 2 XOR over hex text then gzip; gzip bytes travel as ISO-8859-1 characters. */
    private static String encode(String payload, int compress, String key) throws IOException {
        if (compress == 0) {
            return payload;
        }
        byte[] plain = payload.getBytes(StandardCharsets.UTF_8);
        if (compress == 2) {
            byte mask = 0;
            for (byte k : key.getBytes(StandardCharsets.UTF_8)) {
                mask ^= k;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : plain) {
                hex.append(String.format("%02x", (b ^ mask) & 0xFF));
            }
            plain = hex.toString().getBytes(StandardCharsets.US_ASCII);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(plain);
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new TreeMap<String, String>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** A solid w x h PNG of one RGB colour. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, content.length);
        out.write(typeBytes);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", bytes(json));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, code == 204 || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
