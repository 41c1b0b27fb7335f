/*
 * Stand-in for the app's news server: the real one can't be had, so this small in-memory server
 * answers every call the app makes (com.sun.net.httpserver + Gson, seed data from data.json beside
 * it on the class path). POST /time at the root; the app API under /api/v3/...; the Telegram bot
 * call GET /bot<token>/getChatMembersCount; POST /apps/time, /apps/authenticate, /apps/services of
 * the ir.welsator.ourlibs library; placeholder pictures and media it serves itself. Every answer is
 * computed from the request and the data: the token of Constants.getCTime is checked (today's or
 * yesterday's Tehran date), lists are paged, searched, counted and stored. JSON answers are HTTP 200
 * with the failure flag the caller reads.
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsServer {

    /** Iran's clock (+3:30); dates, tokens and prayer times use it. */
    static final ZoneOffset TEHRAN = ZoneOffset.ofHoursMinutes(3, 30);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    private static final String API_SECRET = "YOUR_API_SECRET";
    private static final String TIME_SECRET = "YOUR_TIME_SECRET";
    private static final String BOT_TOKEN = "YOUR_BOT_TOKEN";
    /** Page sizes the callers assume. */
    private static final int PAGE = 10, CHANNEL_PAGE = 20, POST_PAGE = 5, TWEET_PAGE = 20;
    private static final String DB_ERROR = "خطا در ثبت در بانک اطلاعاتی";

    private static final Map<Integer, NewsServer> RUNNING = new HashMap<>();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final int port;
    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Random random = new Random();
    // state kept beside the data
    private final Map<String, List<Integer>> tileOrders = new HashMap<>();
    private final Map<String, String> deviceState = new HashMap<>();
    private final Map<String, String> deviceUser = new HashMap<>();
    private final Map<String, String> gcmIds = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Set<String> mainTokens = new HashSet<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    private NewsServer(int port) throws IOException {
        this.port = port;
        this.data = loadData();
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "newsserver-" + port);
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on the loopback port, or returns the one already running there. */
    public static synchronized NewsServer start(int port) {
        NewsServer server = RUNNING.get(port);
        if (server == null) {
            try {
                server = new NewsServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            RUNNING.put(port, server);
        }
        return server;
    }

    public void stop() {
        synchronized (NewsServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** The loaded seed data and its runtime changes; a test may change it (e.g. version.code). */
    public JsonObject getData() {
        return data;
    }

    /** The contact messages /contactform stored, oldest first. */
    public synchronized List<JsonObject> getContactMessages() {
        return new ArrayList<>(contactMessages);
    }

    public int getPort() {
        return port;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The province id a device chose (/addstate), or null. */
    public String getDeviceState(String devid) {
        return deviceState.get(devid);
    }

    /** The push id a device registered (/news/registergcm), or null. */
    public String getPushId(String devid) {
        return gcmIds.get(devid);
    }

    /** The password reset code last mailed (to the log) for a user, or null when none is pending. */
    public String getResetCode(String username) {
        return resetCodes.get(username.toLowerCase(Locale.ROOT));
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        NewsServer server = start(port);
        System.out.println("News server listening on " + server.getBaseUrl());
        new CountDownLatch(1).await();
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = NewsServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IOException("newsserver/data.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && serveFile(ex, path)) return;

            Req req = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), req);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
                parseMultipart(body, type, req);
            else
                parseForm(new String(body, StandardCharsets.UTF_8), req);

            JsonElement answer;
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path, req);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String json = gson.toJson(answer).replace("{base}", getBaseUrl());
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Req req) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String contentType, Req req) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headers = indexOf(body, headEnd, start);
            if (headers >= 0 && headers < next) {
                String head = new String(body, start, headers - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headers + 4, Math.max(headers + 4, next - 2));
                Matcher n = NAME.matcher(head);
                if (n.find()) {
                    Matcher f = FILENAME.matcher(head);
                    if (f.find()) req.files.put(n.group(1), new Part(f.group(1), content));
                    else req.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- files

    /** Placeholder pictures (a solid PNG per name), uploaded pictures and tiny media bytes. */
    private boolean serveFile(HttpExchange ex, String path) throws IOException {
        String[] picDirs = {"/pics/", "/gallery/", "/np/thumb/", "/np/", "/album/thumb/", "/album/", "/avatars/"};
        for (String dir : picDirs) {
            if (path.startsWith(dir) && path.length() > dir.length()) {
                String name = path.substring(dir.length());
                byte[] uploaded;
                synchronized (this) {
                    uploaded = uploads.get(dir.replace("thumb/", "") + name);
                }
                if (uploaded != null) send(ex, 200, "image/jpeg", uploaded);
                else send(ex, 200, "image/png", picture(name));
                return true;
            }
        }
        String[][] media = {{"/video/", "video/mp4"}, {"/audio/", "audio/mpeg"}, {"/apk/", "application/vnd.android.package-archive"}};
        for (String[] m : media) {
            if (path.startsWith(m[0]) && path.length() > m[0].length()) {
                send(ex, 200, m[1], ("placeholder " + path.substring(m[0].length())).getBytes(StandardCharsets.UTF_8));
                return true;
            }
        }
        return false;
    }

    private synchronized byte[] picture(String name) throws IOException {
        byte[] png = pictures.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
            float hue = (name.hashCode() & 0xffff) / 65536f;
            int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++)
                    img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            pictures.put(name, png);
        }
        return png;
    }

    // ---------------------------------------------------------------- routing

    private JsonElement route(String method, String path, Req r) {
        if (path.equals("/time")) return time(r);
        if (path.equals("/apps/time")) return appsTime(r);
        if (path.equals("/apps/authenticate")) return appsAuthenticate(r);
        if (path.equals("/apps/services")) return appsServices(r);
        if (path.startsWith("/bot") && path.endsWith("/getChatMembersCount")) return telegramBot(path, r);
        if (!path.startsWith("/api/v3/") || !"POST".equals(method)) return null;

        String p = path.substring("/api/v3/".length());
        if (!tokenOk(r)) return failure(p);
        switch (p) {
            case "news/firstpage": return firstPage(r);
            case "addstate": return addState(r);
            case "category": return category(r);
            case "news/detail": return detail(r);
            case "news/visit": return visit(r);
            case "news/rate": return rate(r);
            case "news/comments": return comments(r);
            case "news/ratecomment": return rateComment(r);
            case "news/savecomment": return saveComment(r);
            case "news/search": return search(r);
            case "news/most-visited": return mostVisited();
            case "news/registergcm": return registerGcm(r);
            case "prices": return prices(r);
            case "newspapers": return newspapers();
            case "peoplepics": return peoplePics(r);
            case "peoplepics/add": return peoplePicsAdd(r);
            case "peoplepics/operations": return peoplePicsOperations(r);
            case "peoplewords/list": return peopleWordsList(r);
            case "peoplewords": return peopleWordsAdd(r);
            case "tweets/categories": return tweetCategories();
            case "tweets/items": return tweetItems(r);
            case "telegram/channels-list": return channelsList(r);
            case "telegram/userchannels": return userChannels(r);
            case "telegram/channel-posts": return channelPosts(r);
            case "contactform": return contactForm(r);
            case "users/signin": return signIn(r);
            case "users/signup": return signUp(r);
            case "users/edit": return editUser(r);
            case "forget-password": return forgetPassword(r);
            case "forget-password/reset": return resetPassword(r);
            case "tile-order": return tileOrder(r);
            case "getcities": return cities(r);
            case "prayer": return prayer(r);
            case "aloodegi/states": return pollutionStates();
            case "aloodegi": return pollution(r);
            default: return null;
        }
    }

    /** The failure answer each caller reads for a wrong token. */
    private JsonElement failure(String p) {
        switch (p) {
            case "tile-order":
            case "peoplewords/list":
            case "tweets/categories":
            case "tweets/items":
            case "telegram/channels-list":
            case "telegram/channel-posts":
            case "aloodegi":
                return obj("res", false);
            case "newspapers":
                return obj("result", false, "basePic", "{base}/np/", "baseThumbPic", "{base}/np/thumb/");
            case "getcities":
                return obj("list", new JsonArray());
            case "aloodegi/states":
                return new JsonArray();
            default:
                return obj("result", false, "message", "دسترسی نامعتبر است");
        }
    }

    // ---------------------------------------------------------------- tokens

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static LocalDate today() {
        return LocalDate.now(TEHRAN);
    }

    /** The day sum Constants.getCTime hashes: day*100 + month*100 + (year-2000)*1000. */
    private static int daySum(LocalDate d) {
        return d.getDayOfMonth() * 100 + d.getMonthValue() * 100 + (d.getYear() - 2000) * 1000;
    }

    /** token = md5(daySum + devid) for today's or yesterday's date. */
    private static boolean tokenOk(Req r) {
        String token = r.get("token");
        for (int back = 0; back < 2; back++) {
            if (md5(daySum(today().minusDays(back)) + r.get("devid")).equalsIgnoreCase(token)) return true;
        }
        return false;
    }

    private JsonElement time(Req r) {
        if (!md5(API_SECRET).equalsIgnoreCase(r.get("token")) || !"parsi".equals(r.get("app")))
            return obj("res", false);
        LocalDate d = today();
        return obj("res", true, "baseUrl", getBaseUrl(), "day", String.valueOf(d.getDayOfMonth()),
                "month", String.valueOf(d.getMonthValue()), "year", String.valueOf(d.getYear()));
    }

    private JsonElement appsTime(Req r) {
        if (!md5(TIME_SECRET).equalsIgnoreCase(r.get("token"))) return obj("res", false);
        LocalDate d = today();
        return obj("res", true, "day", String.valueOf(d.getDayOfMonth()),
                "month", String.valueOf(d.getMonthValue()), "year", String.valueOf(d.getYear()));
    }

    private JsonElement appsAuthenticate(Req r) {
        if (!tokenOk(r)) return obj("res", false, "token", "");
        String token = md5(r.get("devid") + System.nanoTime() + random.nextLong());
        mainTokens.add(token);
        return obj("res", true, "token", token);
    }

    private JsonElement appsServices(Req r) {
        if (!mainTokens.contains(r.get("token"))) return obj("res", false);
        JsonObject apps = data.getAsJsonObject("apps");
        return obj("res", true, "services", apps.get("services").deepCopy(),
                "products", apps.get("products").deepCopy(), "bazbin", apps.get("bazbin").deepCopy());
    }

    private JsonElement telegramBot(String path, Req r) {
        String token = path.substring("/bot".length(), path.length() - "/getChatMembersCount".length());
        // Telegram's Bot API sends this 401 and the 400 below with the same HTTP status; handle
        // sends every non-null answer from route as HTTP 200, so here only ok and error_code in
        // the body show the failure.
        if (!BOT_TOKEN.equals(token))
            return obj("ok", false, "error_code", 401, "description", "Unauthorized");
        JsonObject known = data.getAsJsonObject("telegram").getAsJsonObject("known");
        // Telegram accepts chat_id as a numeric id or an @username, in a query string, a form or a
        // JSON body. This code reads it only from the query or a form or multipart body, and
        // removes every "@". It then matches what is left against the keys of telegram.known, so a
        // JSON body or any id not among those keys gets the chat-not-found answer.
        String name = r.get("chat_id").replace("@", "");
        if (!known.has(name))
            return obj("ok", false, "error_code", 400, "description", "Bad Request: chat not found");
        // The count is the seed number stored for the name, which stays fixed unless a test
        // changes it through getData(); Telegram reports the chat's current member count instead.
        return obj("ok", true, "result", known.get(name).getAsInt());
    }

    // ---------------------------------------------------------------- news

    private JsonArray news() {
        return data.getAsJsonArray("news");
    }

    private JsonObject newsById(String id) {
        for (JsonElement e : news()) {
            if (str(e, "id").equals(id.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject categoryById(int id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject stateById(int id) {
        for (JsonElement e : data.getAsJsonArray("states")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** When a thing happened: an absolute time for what was stored at run time, else now minus its age. */
    private static LocalDateTime when(JsonObject o) {
        if (o.has("at")) return LocalDateTime.ofEpochSecond(o.get("at").getAsLong(), 0, TEHRAN);
        double hours = o.has("ageHours") ? o.get("ageHours").getAsDouble() : 0;
        return LocalDateTime.now(TEHRAN).minusSeconds((long) (hours * 3600));
    }

    private static double ageHours(JsonObject o) {
        return java.time.Duration.between(when(o), LocalDateTime.now(TEHRAN)).getSeconds() / 3600.0;
    }

    private static JsonObject dateObj(JsonObject o) {
        return obj("date", when(o).format(DATE_TIME));
    }

    private static long nowSeconds() {
        return LocalDateTime.now(TEHRAN).toEpochSecond(TEHRAN);
    }

    private static final Comparator<JsonObject> NEWEST = Comparator.comparing(NewsServer::when).reversed();

    private static JsonObject listItem(JsonObject n) {
        return obj("id", str(n, "id"), "title", str(n, "heading"), "picture", listPicture(n), "type", str(n, "type"),
                "publishDate", dateObj(n), "visits", n.get("visits").getAsInt());
    }

    /** A list row's picture: the news picture, else its first gallery picture. */
    private static String listPicture(JsonObject n) {
        String pic = str(n, "picture");
        if (pic.isEmpty() && n.has("attaches") && n.getAsJsonArray("attaches").size() > 0) {
            JsonObject a = n.getAsJsonArray("attaches").get(0).getAsJsonObject();
            pic = str(a, "preview").isEmpty() ? str(a, "file") : str(a, "preview");
        }
        return pic;
    }

    /** News of a category id, or of a province id (the province tiles open lists by province id). */
    private List<JsonObject> newsOf(int id) {
        boolean province = categoryById(id) == null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : news()) {
            JsonObject n = e.getAsJsonObject();
            if (province ? n.has("state") && n.get("state").getAsInt() == id : n.get("cat").getAsInt() == id)
                list.add(n);
        }
        return list;
    }

    /** Tab sorts: "new" newest first, "visit" most visited first, a news type (video, audio, picture, text) filters it. */
    private static List<JsonObject> sorted(List<JsonObject> list, String sort) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : list) {
            if (!Arrays.asList("video", "audio", "picture", "text").contains(sort) || str(n, "type").equals(sort))
                out.add(n);
        }
        if ("visit".equals(sort))
            out.sort(Comparator.comparing((JsonObject n) -> n.get("visits").getAsInt()).reversed());
        else
            out.sort(NEWEST);
        return out;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= list.size()) return new ArrayList<>();
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static JsonArray listItems(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject n : list) a.add(listItem(n));
        return a;
    }

    private JsonElement firstPage(Req r) {
        List<JsonObject> cats = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("categories")) cats.add(e.getAsJsonObject());
        List<Integer> order = tileOrders.get(r.get("devid"));
        if (order != null) {
            cats.sort(Comparator.comparing((JsonObject c) -> {
                int i = order.indexOf(c.get("id").getAsInt());
                return i < 0 ? Integer.MAX_VALUE : i;
            }));
        }
        JsonArray categories = new JsonArray();
        for (JsonObject c : cats) {
            JsonObject o = obj("categoryId", str(c, "id"), "category", str(c, "name"), "picture", str(c, "picture"),
                    "tabs", c.get("tabs").deepCopy());
            if (c.has("ads")) o.add("ads", c.get("ads").deepCopy());
            categories.add(o);
        }
        List<JsonObject> hl = new ArrayList<>();
        for (JsonElement e : news()) {
            if (bool(e, "highlight")) hl.add(e.getAsJsonObject());
        }
        hl.sort(NEWEST);
        JsonArray highLights = new JsonArray();
        for (JsonObject n : hl) highLights.add(obj("id", str(n, "id"), "title", str(n, "heading"), "picture", listPicture(n)));
        JsonArray states = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("states")) states.add(obj("id", str(e, "id"), "name", str(e, "name")));

        JsonObject o = obj("result", true, "basePicUrl", "{base}/pics/",
                "items", obj("categories", categories, "highLights", highLights), "states", states);
        if (data.has("ads") && data.getAsJsonArray("ads").size() > 0) o.add("ads", data.get("ads").deepCopy());
        if (data.has("version")) o.add("version", data.get("version").deepCopy());
        return o;
    }

    private JsonElement addState(Req r) {
        JsonObject state = stateById(r.getInt("state", -1));
        if (state == null) return obj("result", false);
        deviceState.put(r.get("devid"), str(state, "id"));
        return obj("result", true);
    }

    private JsonElement category(Req r) {
        int id = r.getInt("id", -1);
        JsonObject cat = categoryById(id);
        if (cat == null && stateById(id) != null) cat = categoryById(10);
        if (cat == null) return obj("result", false);
        List<JsonObject> list = newsOf(id);
        int page = Math.max(1, r.getInt("page", 1));
        if (r.has("order"))
            return obj("result", true, "items", listItems(page(sorted(list, r.get("order")), page, PAGE)));

        JsonArray special = new JsonArray();
        List<JsonObject> specials = new ArrayList<>();
        for (JsonObject n : list) if (bool(n, "special")) specials.add(n);
        specials.sort(NEWEST);
        for (JsonObject n : specials)
            special.add(obj("id", str(n, "id"), "title", str(n, "heading"), "upTitle", str(n, "uptitle"), "picture", listPicture(n)));
        JsonArray groups = new JsonArray();
        for (JsonElement tab : cat.getAsJsonArray("tabs"))
            groups.add(listItems(page(sorted(list, str(tab, "sort")), page, PAGE)));
        return obj("result", true, "basePicUrl", "{base}/pics/", "specialNews", special, "items", groups);
    }

    private JsonElement detail(Req r) {
        JsonObject n = newsById(r.get("id"));
        if (n == null) return obj("result", false);
        JsonObject cat = categoryById(n.get("cat").getAsInt());
        int id = n.get("id").getAsInt();
        JsonObject item = obj("id", str(n, "id"), "heading", str(n, "heading"), "uptitle", str(n, "uptitle"),
                "subtitle", str(n, "subtitle"), "lead", str(n, "lead"), "platform", "web", "picture", str(n, "picture"),
                "category", cat == null ? "" : str(cat, "name"), "publish_date", dateObj(n),
                "url", "{base}/detail/" + (id + 1000), "type", str(n, "type"), "text", str(n, "text"),
                "channel", "news_channel_one", "likesCount", n.get("likes").getAsInt(),
                "rate", Math.round(n.get("rate").getAsDouble() * 10) / 10.0, "visitsCount", n.get("visits").getAsInt(),
                "commentsCount", n.has("comments") ? n.getAsJsonArray("comments").size() : 0,
                "isAd", false, "src", str(n, "src"), "srcLogo", "");
        JsonArray attaches = n.has("attaches") ? n.getAsJsonArray("attaches").deepCopy() : new JsonArray();

        List<JsonObject> related = new ArrayList<>();
        for (JsonObject o : sorted(newsOf(n.get("cat").getAsInt()), "new")) {
            if (o != n && related.size() < 4) related.add(o);
        }
        return obj("result", true, "basePicUrl", "{base}/pics/", "picturesBaseUrl", "{base}/gallery/",
                "videosBaseUrl", "{base}/video/", "audiosBaseUrl", "{base}/audio/",
                "item", item, "attaches", attaches, "relations", listItems(related));
    }

    private JsonElement visit(Req r) {
        JsonObject n = newsById(r.get("id"));
        if (n == null) return obj("result", false);
        n.addProperty("visits", n.get("visits").getAsInt() + 1);
        return obj("result", true, "count", String.valueOf(n.get("visits").getAsInt()));
    }

    private JsonElement rate(Req r) {
        JsonObject n = newsById(r.get("id"));
        double value;
        try {
            value = Double.parseDouble(r.get("rate"));
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (n == null || value <= 0 || value > 5) return obj("result", false);
        int count = n.get("rates").getAsInt();
        double avg = (n.get("rate").getAsDouble() * count + value) / (count + 1);
        n.addProperty("rate", avg);
        n.addProperty("rates", count + 1);
        return obj("result", true);
    }

    private List<JsonObject> commentsOf(JsonObject n) {
        List<JsonObject> list = new ArrayList<>();
        if (n.has("comments")) for (JsonElement e : n.getAsJsonArray("comments")) list.add(e.getAsJsonObject());
        list.sort(NEWEST);
        return list;
    }

    private JsonElement comments(Req r) {
        JsonObject n = newsById(r.get("id"));
        if (n == null) return obj("result", false);
        JsonArray items = new JsonArray();
        for (JsonObject c : page(commentsOf(n), Math.max(1, r.getInt("page", 1)), PAGE)) {
            items.add(obj("id", str(c, "id"), "user", str(c, "user"), "date", dateObj(c), "text", str(c, "text"),
                    "pos", str(c, "pos"), "neg", str(c, "neg")));
        }
        return obj("result", true, "items", items);
    }

    private JsonElement rateComment(Req r) {
        String type = r.get("type");
        if (!type.equals("pos") && !type.equals("neg")) return obj("result", false);
        JsonObject comment = null;
        for (JsonElement e : news()) {
            for (JsonObject c : commentsOf(e.getAsJsonObject())) {
                if (str(c, "id").equals(r.get("id").trim())) comment = c;
            }
        }
        if (comment == null) return obj("result", false);
        if (!comment.has("votes")) comment.add("votes", new JsonObject());
        JsonObject votes = comment.getAsJsonObject("votes");
        String before = str(votes, r.get("devid"));
        if (!before.equals(type)) {
            if (!before.isEmpty()) comment.addProperty(before, Math.max(0, comment.get(before).getAsInt() - 1));
            comment.addProperty(type, comment.get(type).getAsInt() + 1);
            votes.addProperty(r.get("devid"), type);
        }
        return obj("result", true, "pos", comment.get("pos").getAsInt(), "neg", comment.get("neg").getAsInt());
    }

    private JsonElement saveComment(Req r) {
        JsonObject n = newsById(r.get("id"));
        String text = r.get("text").trim();
        if (n == null || text.isEmpty()) return obj("result", false);
        int next = 9000;
        for (JsonElement e : news()) for (JsonObject c : commentsOf(e.getAsJsonObject())) next = Math.max(next, c.get("id").getAsInt());
        String name = r.get("name").trim().isEmpty() ? "کاربر مهمان" : r.get("name").trim();
        if (!n.has("comments")) n.add("comments", new JsonArray());
        n.getAsJsonArray("comments").add(obj("id", next + 1, "user", name, "at", nowSeconds(), "text", text, "pos", 0, "neg", 0,
                "email", r.get("email"), "username", r.get("username"), "parent", r.get("parent")));
        return obj("result", true);
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", " ");
    }

    private JsonElement search(Req r) {
        String term = r.get("term").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (!term.isEmpty()) {
            for (JsonElement e : news()) {
                JsonObject n = e.getAsJsonObject();
                String hay = (str(n, "heading") + " " + str(n, "uptitle") + " " + str(n, "lead") + " " + plain(str(n, "text"))).toLowerCase(Locale.ROOT);
                if (hay.contains(term)) found.add(n);
            }
        }
        found.sort(NEWEST);
        JsonArray items = new JsonArray();
        for (JsonObject n : page(found, Math.max(1, r.getInt("page", 1)), PAGE)) {
            items.add(obj("id", n.get("id").getAsInt(), "title", str(n, "heading"), "picture", listPicture(n),
                    "publishDate", dateObj(n), "lead", str(n, "lead"), "type", str(n, "type"), "visits", n.get("visits").getAsInt()));
        }
        return obj("result", true, "basePicUrl", "{base}/pics/", "items", items);
    }

    private JsonElement mostVisited() {
        JsonObject o = obj("result", true);
        String[] keys = {"mostVisitedOfDay", "mostVisitedOfWeek", "mostVisitedOfMonth"};
        int[] days = {1, 7, 30};
        for (int i = 0; i < keys.length; i++) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : news()) {
                if (ageHours(e.getAsJsonObject()) <= days[i] * 24) list.add(e.getAsJsonObject());
            }
            o.add(keys[i], listItems(page(sorted(list, "visit"), 1, PAGE)));
        }
        return o;
    }

    private JsonElement registerGcm(Req r) {
        if (r.get("regid").isEmpty()) return obj("result", false);
        gcmIds.put(r.get("devid"), r.get("regid"));
        return obj("result", true);
    }

    // ---------------------------------------------------------------- prices, papers, album, words

    private static final DecimalFormat GROUPED = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));

    /** Copies a price row, writing numbers with thousands separators and changes with a sign. */
    private static JsonObject priceRow(JsonObject row) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                long value = v.getAsLong();
                String s = value == 0 ? "0" : GROUPED.format(Math.abs(value));
                if (e.getKey().startsWith("change")) s = (value > 0 ? "+" : value < 0 ? "-" : "") + s;
                else if (value < 0) s = "-" + s;
                out.addProperty(e.getKey(), s);
            } else {
                out.add(e.getKey(), v.deepCopy());
            }
        }
        return out;
    }

    private JsonElement prices(Req r) {
        JsonObject prices = data.getAsJsonObject("prices");
        JsonElement list = prices.get(r.get("type"));
        if (list == null) return obj("result", false);
        JsonElement out;
        if (list.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement e : list.getAsJsonArray()) a.add(priceRow(e.getAsJsonObject()));
            out = a;
        } else {
            JsonObject groups = new JsonObject();
            for (Map.Entry<String, JsonElement> g : list.getAsJsonObject().entrySet()) {
                JsonArray a = new JsonArray();
                for (JsonElement e : g.getValue().getAsJsonArray()) a.add(priceRow(e.getAsJsonObject()));
                groups.add(g.getKey(), a);
            }
            out = groups;
        }
        return obj("result", true, "list", out);
    }

    private JsonElement newspapers() {
        return obj("basePic", "{base}/np/", "baseThumbPic", "{base}/np/thumb/", "result", true,
                "list", data.get("newspapers").deepCopy());
    }

    private JsonObject userByName(String username) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (!username.isEmpty() && str(e, "username").equalsIgnoreCase(username)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject albumById(int id) {
        for (JsonElement e : data.getAsJsonArray("album")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonElement peoplePics(Req r) {
        List<JsonObject> album = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("album")) album.add(e.getAsJsonObject());
        album.sort(NEWEST);
        JsonArray list = new JsonArray();
        for (JsonObject a : page(album, Math.max(1, r.getInt("page", 1)), PAGE)) {
            JsonObject user = userByName(str(a, "username"));
            JsonElement userPic = user == null || str(user, "pic").isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(str(user, "pic"));
            list.add(obj("id", a.get("id").getAsInt(), "likes", a.get("likes").getAsInt(), "visits", a.get("visits").getAsInt(),
                    "title", str(a, "title"), "user", str(a, "user"), "date", dateObj(a), "pic", str(a, "pic"), "usersPic", userPic));
        }
        return obj("result", true, "baseThumbPic", "{base}/album/thumb/", "usersPic", "{base}/avatars/", "list", list);
    }

    private JsonElement peoplePicsAdd(Req r) {
        Part pic = r.files.get("pic");
        if (pic == null || pic.bytes.length == 0) return obj("result", false, "message", "تصویری ارسال نشده است");
        if (r.get("title").trim().isEmpty()) return obj("result", false, "message", "عنوان تصویر را وارد کنید");
        int next = 0;
        for (JsonElement e : data.getAsJsonArray("album")) next = Math.max(next, e.getAsJsonObject().get("id").getAsInt());
        String name = "up" + (next + 1) + ".jpg";
        uploads.put("/album/" + name, pic.bytes);
        JsonObject user = userByName(r.get("username"));
        String poster = !r.get("name").trim().isEmpty() ? r.get("name").trim() : user != null ? str(user, "name") : "کاربر مهمان";
        data.getAsJsonArray("album").add(obj("id", next + 1, "title", r.get("title").trim(), "user", poster, "pic", name,
                "likes", 0, "visits", 0, "at", nowSeconds(), "username", user == null ? "" : str(user, "username"),
                "filename", pic.filename));
        return obj("result", true, "message", "inserted");
    }

    private JsonElement peoplePicsOperations(Req r) {
        JsonObject a = albumById(r.getInt("id", -1));
        String key = "like".equals(r.get("type")) ? "likes" : "visit".equals(r.get("type")) ? "visits" : null;
        if (a == null || key == null) return obj("result", false);
        a.addProperty(key, a.get(key).getAsInt() + 1);
        return obj("result", true, "count", String.valueOf(a.get(key).getAsInt()));
    }

    private JsonElement peopleWordsList(Req r) {
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("peopleWords")) words.add(e.getAsJsonObject());
        words.sort(Comparator.comparing((JsonObject w) -> w.get("id").getAsInt()).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject w : page(words, Math.max(1, r.getInt("page", 1)), PAGE))
            items.add(obj("id", w.get("id").getAsInt(), "name", str(w, "name"), "text", str(w, "text")));
        return obj("res", true, "items", items);
    }

    private JsonElement peopleWordsAdd(Req r) {
        String text = r.get("text").trim();
        if (text.isEmpty()) return obj("result", false);
        int next = 0;
        for (JsonElement e : data.getAsJsonArray("peopleWords")) next = Math.max(next, e.getAsJsonObject().get("id").getAsInt());
        String name = r.get("name").trim().isEmpty() ? "ناشناس" : r.get("name").trim();
        data.getAsJsonArray("peopleWords").add(obj("id", next + 1, "name", name, "text", text));
        return obj("result", true);
    }

    // ---------------------------------------------------------------- tweets, telegram, contact

    private JsonElement tweetCategories() {
        return obj("res", true, "items", data.get("tweetCategories").deepCopy());
    }

    private JsonElement tweetItems(Req r) {
        int cat = r.getInt("cat", -1);
        List<JsonObject> tweets = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("tweets")) {
            if (e.getAsJsonObject().get("cat").getAsInt() == cat) tweets.add(e.getAsJsonObject());
        }
        tweets.sort(NEWEST);
        JsonArray items = new JsonArray();
        for (JsonObject t : page(tweets, Math.max(1, r.getInt("page", 1)), TWEET_PAGE))
            items.add(obj("id", t.get("id").getAsInt(), "pic", str(t, "pic"), "caption", str(t, "caption"), "date", dateObj(t)));
        return obj("res", true, "basePicUrl", "{base}/pics/", "items", items);
    }

    private JsonObject telegram() {
        return data.getAsJsonObject("telegram");
    }

    private JsonObject channelByName(String name) {
        for (JsonElement e : telegram().getAsJsonArray("channels")) {
            if (str(e, "channel").replace("@", "").equalsIgnoreCase(name.replace("@", "").trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /** A channel's last update: its newest post, else when it was listed. */
    private static LocalDateTime lastUpdate(JsonObject channel) {
        LocalDateTime last = when(channel);
        for (JsonElement p : channel.getAsJsonArray("posts")) {
            LocalDateTime t = when(p.getAsJsonObject());
            if (t.isAfter(last)) last = t;
        }
        return last;
    }

    private JsonElement channelsList(Req r) {
        List<JsonObject> channels = new ArrayList<>();
        for (JsonElement e : telegram().getAsJsonArray("channels")) channels.add(e.getAsJsonObject());
        channels.sort(Comparator.comparing(NewsServer::lastUpdate).reversed());
        JsonObject known = telegram().getAsJsonObject("known");
        JsonArray items = new JsonArray();
        for (JsonObject c : page(channels, Math.max(1, r.getInt("page", 1)), CHANNEL_PAGE)) {
            String name = str(c, "channel").replace("@", "");
            JsonObject o = obj("channel", name, "date", obj("date", lastUpdate(c).format(DATE_TIME)));
            if (!str(c, "image").isEmpty()) o.addProperty("image", "{base}/pics/" + str(c, "image"));
            if (known.has(name)) o.addProperty("member", String.valueOf(known.get(name).getAsInt()));
            items.add(o);
        }
        return obj("res", true, "items", items);
    }

    private JsonElement userChannels(Req r) {
        String name = r.get("channel").replace("@", "").trim();
        if (!"add".equals(r.get("type")) || name.isEmpty() || !telegram().getAsJsonObject("known").has(name))
            return obj("result", false, "message", "کانال وجود ندارد");
        if (channelByName(name) != null) return obj("result", false, "message", DB_ERROR);
        telegram().getAsJsonArray("channels").add(obj("channel", "@" + name, "image", "", "at", nowSeconds(),
                "posts", new JsonArray(), "addedBy", r.get("devid")));
        return obj("result", true);
    }

    private JsonElement channelPosts(Req r) {
        JsonObject c = channelByName(r.get("channel"));
        if (c == null) return obj("res", false);
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("posts")) posts.add(e.getAsJsonObject());
        posts.sort(NEWEST);
        JsonArray items = new JsonArray();
        for (JsonObject p : page(posts, Math.max(1, r.getInt("page", 1)), POST_PAGE)) {
            JsonObject o = obj("text", str(p, "text"), "date", dateObj(p), "type", str(p, "type"));
            if (!str(p, "pic").isEmpty()) o.addProperty("pic", "{base}/pics/" + str(p, "pic"));
            items.add(o);
        }
        return obj("res", true, "items", items);
    }

    private JsonElement contactForm(Req r) {
        if (r.get("text").trim().isEmpty()) return obj("result", false);
        JsonObject message = obj("name", r.get("name"), "email", r.get("email"), "text", r.get("text"),
                "platform", r.get("platform"), "devid", r.get("devid"), "at", nowSeconds());
        contactMessages.add(message);
        System.out.println("[newsserver] contact message from " + r.get("name") + " <" + r.get("email") + ">: " + r.get("text"));
        return obj("result", true);
    }

    // ---------------------------------------------------------------- users

    private JsonObject userByNameOrEmail(String s) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (!s.isEmpty() && (str(e, "username").equalsIgnoreCase(s) || str(e, "email").equalsIgnoreCase(s)))
                return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject userJson(JsonObject u) {
        return obj("name", str(u, "name"), "username", str(u, "username"), "pic", str(u, "pic"), "email", str(u, "email"));
    }

    private JsonElement signIn(Req r) {
        JsonObject u = userByNameOrEmail(r.get("username").trim());
        if (u == null) return obj("result", false, "message", "user not exist");
        if (!str(u, "password").equals(r.get("password"))) return obj("result", false, "message", "password is incorrect");
        deviceUser.put(r.get("devid"), str(u, "username"));
        return obj("result", true, "basePic", "{base}/avatars/", "user", userJson(u));
    }

    /** The avatar of a sign-up or edit, stored under a name of its own. */
    private String storeAvatar(Req r, String username) {
        Part pic = r.files.get("pic");
        if (pic == null || pic.bytes.length == 0) return null;
        String name = "u-" + md5(username + System.nanoTime()).substring(0, 8) + ".jpg";
        uploads.put("/avatars/" + name, pic.bytes);
        return name;
    }

    private JsonElement signUp(Req r) {
        String username = r.get("username").trim(), email = r.get("email").trim();
        if (r.get("name").trim().isEmpty() || username.isEmpty() || email.isEmpty() || r.get("password").length() < 6)
            return obj("result", false, "message", "اطلاعات ناقص است");
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e, "email").equalsIgnoreCase(email)) return obj("result", false, "message", "email dupplicate");
            if (str(e, "username").equalsIgnoreCase(username)) return obj("result", false, "message", "username dupplicate");
        }
        String pic = storeAvatar(r, username);
        JsonObject u = obj("name", r.get("name").trim(), "username", username, "email", email,
                "password", r.get("password"), "pic", pic == null ? "" : pic);
        data.getAsJsonArray("users").add(u);
        deviceUser.put(r.get("devid"), username);
        return obj("result", true, "message", "success", "basePic", "{base}/avatars/", "user", userJson(u));
    }

    private JsonElement editUser(Req r) {
        JsonObject u = userByName(deviceUser.containsKey(r.get("devid")) ? deviceUser.get(r.get("devid")) : "");
        if (u == null) u = userByNameOrEmail(r.get("username").trim());
        if (u == null) u = userByNameOrEmail(r.get("email").trim());
        if (u == null) return obj("result", false, "message", "user not exist");
        if (!str(u, "password").equals(r.get("password"))) return obj("result", false, "message", "password is incorrect");
        String username = r.get("username").trim(), email = r.get("email").trim();
        if (r.get("name").trim().isEmpty() || username.isEmpty() || email.isEmpty())
            return obj("result", false, "message", "اطلاعات ناقص است");
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e == u) continue;
            if (str(e, "email").equalsIgnoreCase(email)) return obj("result", false, "message", "email dupplicate");
            if (str(e, "username").equalsIgnoreCase(username)) return obj("result", false, "message", "username dupplicate");
        }
        u.addProperty("name", r.get("name").trim());
        u.addProperty("username", username);
        u.addProperty("email", email);
        String pic = storeAvatar(r, username);
        if (pic != null) u.addProperty("pic", pic);
        deviceUser.put(r.get("devid"), username);
        return obj("result", true, "message", "success", "basePic", "{base}/avatars/", "user", userJson(u));
    }

    private JsonElement forgetPassword(Req r) {
        JsonObject u = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e, "email").equalsIgnoreCase(r.get("email").trim())) u = e.getAsJsonObject();
        }
        if (u == null) return obj("result", false, "message", "user not found");
        String code = String.valueOf(10000 + random.nextInt(90000));
        resetCodes.put(str(u, "username").toLowerCase(Locale.ROOT), code);
        System.out.println("[newsserver] mail to " + str(u, "email") + ": password reset code for "
                + str(u, "username") + " is " + code);
        return obj("result", true);
    }

    private JsonElement resetPassword(Req r) {
        JsonObject u = userByNameOrEmail(r.get("username").trim());
        if (u == null) return obj("result", false, "message", "user not found");
        String key = str(u, "username").toLowerCase(Locale.ROOT);
        if (!resetCodes.containsKey(key) || !resetCodes.get(key).equals(r.get("code").trim()))
            return obj("result", false, "message", "invalid code");
        if (r.get("pass").length() < 6 || !r.get("pass").equals(r.get("repass")))
            return obj("result", false, "message", "invalid password");
        u.addProperty("password", r.get("pass"));
        resetCodes.remove(key);
        return obj("result", true, "message", "success");
    }

    private JsonElement tileOrder(Req r) {
        List<Integer> order = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.get("ordering")).getAsJsonArray()) {
                int id = e.getAsInt();
                if (categoryById(id) == null) return obj("res", false);
                order.add(id);
            }
        } catch (RuntimeException e) {
            return obj("res", false);
        }
        if (order.isEmpty() || new LinkedHashSet<>(order).size() != order.size()) return obj("res", false);
        tileOrders.put(r.get("devid"), order);
        return obj("res", true);
    }

    // ---------------------------------------------------------------- prayer, pollution

    private JsonElement cities(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("states")) {
            if (str(e, "name").equals(r.get("state").trim())) {
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("cities"))
                    list.add(obj("code", str(c, "code"), "name", str(c, "name")));
            }
        }
        return obj("list", list);
    }

    private JsonElement prayer(Req r) {
        JsonObject city = null;
        for (JsonElement e : data.getAsJsonArray("states")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("cities")) {
                if (city == null && str(c, "name").equals(r.get("city").trim())) city = c.getAsJsonObject();
            }
        }
        int month = r.getInt("month", 0), day = r.getInt("day", 0);
        if (city == null || month < 1 || month > 12 || day < 1 || day > (month <= 6 ? 31 : 30))
            return obj("result", false);
        LocalDate date = PrayerTimes.nearestFromJalali(month, day, today());
        Map<String, String> times = PrayerTimes.compute(date, city.get("lat").getAsDouble(), city.get("lon").getAsDouble(),
                TEHRAN.getTotalSeconds() / 3600.0);
        JsonObject res = new JsonObject();
        for (Map.Entry<String, String> t : times.entrySet()) res.addProperty(t.getKey(), t.getValue());
        return obj("result", true, "res", res);
    }

    private JsonElement pollutionStates() {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement e : data.getAsJsonArray("pollution")) names.add(str(e, "state"));
        JsonArray a = new JsonArray();
        for (String n : names) a.add(obj("state", n));
        return a;
    }

    private JsonElement pollution(Req r) {
        String hour = LocalDateTime.now(TEHRAN).withMinute(0).withSecond(0).format(DATE_TIME);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("pollution")) {
            if (!str(e, "state").equals(r.get("state").trim())) continue;
            JsonObject s = e.getAsJsonObject();
            list.add(obj("state", str(s, "state"), "station", str(s, "station"), "city", str(s, "city"),
                    "lat", str(s, "lat"), "lon", str(s, "lon"), "index", str(s, "index"), "date", hour));
        }
        return obj("res", true, "list", list);
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A JSON object from key/value pairs (String, Number, Boolean, JsonElement or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        if (v == null || v.isJsonNull()) return "";
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static boolean bool(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v != null && v.isJsonPrimitive() && v.getAsBoolean();
    }
}
