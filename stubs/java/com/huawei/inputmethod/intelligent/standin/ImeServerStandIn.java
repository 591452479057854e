// Stand-in for the input method's servers (GRS routes "ime", "configUpdate" and "hiAnalytics"): an HTTP server on
// 127.0.0.1 answering, from each request, cloud pinyin words (/input/cloudinput/v1/getword), restaurants near a place
// (/input/lbs/v2/cafe/near), hot and per-person movies and TV shows (/input/video/v1/hotlist, hotTvlist,
// celebrity/query) and weather (/input/weather/v1/query) out of small built-in tables; the union resources: for each
// resource and version asked (/rulemanager/v1/resources/_get, /rulemanager/v1/resource/update) the newer version it
// holds, as a zip of the files with resourcemanifest.json naming their SHA-256 and the zip's own SHA-256, served at
// /rulemanager/files/<resId>.zip; and the analytics collector (/hianalytics/events), keeping the events posted.
// It holds the smart reply model (input_method_smart_reply 70010: libsmartreply_jni found on java.library.path, its
// reply lists and model files built from REPLIES and TRIGGERS); publish() gives it another resource version.
// Start: ImeServerStandIn.start(port) (0 = any free port); point the GRS stand-in at url() with the
// system property grs.url.
package com.huawei.inputmethod.intelligent.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ImeServerStandIn {
    private static final String[] SYLLABLES = ("a阿啊 ai爱埃 an安按 ba八吧 bai白百 ban办班 bao包报 bei北被 ben本奔 bu不部 "
            + "cai才菜 chi吃持 chu出处 da大打 dan但单 dao到道 de的得 dian点电 dong东动 dou都斗 fan饭反 gan干感 gao高告 "
            + "ge个歌 gong工公 guo国过 hai还海 hao好号 he和喝 hen很恨 hui会回 jia家加 jian见间 jin今进 jing京经 kan看砍 "
            + "kuai快块 lai来赖 le了乐 li里理 ma吗妈 men们门 ming明名 na那拿 nan南难 ni你泥 nian年念 peng朋碰 qu去区 "
            + "ren人认 ri日 shang上商 shi是时 shui水谁 tian天田 wan晚完 wo我握 xia下夏 xie谢写 xue学雪 yi一以 you有又 "
            + "yu与鱼 zai在再 zao早造 zhong中种 zi字子 zuo做坐").split(" ");
    private static final String[][] PLACES = {
        {"北京", "39.91", "116.40", "-9,2", "-7,5", "-1,12", "7,20", "13,26", "18,30", "22,31", "21,30", "14,26", "7,19", "-1,10", "-7,3"},
        {"上海", "31.23", "121.47", "1,8", "2,10", "5,14", "11,20", "16,25", "20,28", "25,32", "25,32", "21,28", "16,23", "10,17", "4,11"},
        {"广州", "23.13", "113.26", "10,18", "12,19", "15,22", "19,26", "23,30", "25,32", "26,33", "26,33", "24,32", "21,29", "16,25", "11,20"},
    };
    private static final String[][] RESTAURANTS = {
        {"北京", "王府井", "四季民福烤鸭店", "39.915", "116.411"}, {"北京", "前门", "都一处烧麦", "39.897", "116.398"},
        {"北京", "三里屯", "很久以前羊肉串", "39.936", "116.455"}, {"北京", "王府井", "东来顺饭庄", "39.913", "116.410"},
        {"上海", "南京路", "沈大成点心店", "31.236", "121.478"}, {"上海", "陆家嘴", "小南国", "31.238", "121.502"},
        {"广州", "北京路", "陶陶居", "23.125", "113.269"},
    };
    private static final String[][] VIDEOS = {
        {"movie", "流浪地球", "郭帆", "吴京", "95"}, {"movie", "满江红", "张艺谋", "沈腾", "93"},
        {"movie", "一秒钟", "张艺谋", "张译", "70"}, {"movie", "独行月球", "张吃鱼", "沈腾", "88"},
        {"tv", "人世间", "李路", "雷佳音", "96"}, {"tv", "狂飙", "徐纪周", "张译", "98"}, {"tv", "山海情", "孔笙", "黄轩", "90"},
    };
    private static final String[] SKIES = {"晴", "多云", "阴", "小雨"};
    // smart replies: the reply, its emotion tag (-1: an emoji answer, one of which is offered) and the message tokens
    // (CJK characters, lower-case words) that call for it
    private static final String[][] REPLIES = {
        {"好的", "0", "好 行 帮 请 能 可 以 please can"}, {"没问题", "0", "帮 请 能 可 以 行 can could"},
        {"好啊，一起去", "0", "一 起 去 玩 爬 山 看 吃 together go"}, {"几点出发？", "0", "去 走 出 发 周 末 明 天 爬 山"},
        {"谢谢", "0", "红 包 礼 物 送 谢 thanks gift"}, {"在的", "0", "在 吗 呢 there"}, {"吃过了", "0", "吃 饭 了"},
        {"还没呢", "0", "了 吗 没 yet"}, {"晚安", "0", "晚 安 睡 觉 night"}, {"早上好", "0", "早 上 morning"},
        {"哈哈", "-1", "哈 笑 逗 lol haha"}, {"👍", "-1", "棒 厉 害 赞 great"}, {"sure", "0", "are do will can go"},
        {"see you", "0", "see meet tomorrow bye"},
    };
    // message tokens that call for a reply, and their weight
    private static final String TRIGGERS = "吗 0.8 呢 0.6 ? 0.8 吧 0.6 起 0.6 去 0.4 谢 0.6 帮 0.6 请 0.6 包 0.6 "
            + "晚 0.4 早 0.4 哈 0.6 棒 0.6 can 0.6 are 0.6 do 0.6 will 0.6 thanks 0.6 see 0.4";

    private final HttpServer server;
    private final Map<String, Package> packages = new ConcurrentHashMap<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();

    /** One version of a union resource as the server holds it: the zip and its SHA-256. */
    private static final class Package {
        final String resId;
        final int version;
        final byte[] zip;
        final String sha256;

        Package(String resId, int version, byte[] zip) {
            this.resId = resId;
            this.version = version;
            this.zip = zip;
            this.sha256 = sha256(zip);
        }
    }

    private ImeServerStandIn(HttpServer server) {
        this.server = server;
    }

    public static ImeServerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ImeServerStandIn standIn = new ImeServerStandIn(server);
        server.createContext("/", exchange -> standIn.handle(exchange));
        server.start();
        standIn.publishSmartReply();
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The analytics events posted to the collector so far. */
    public List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** Holds this version of the resource: a zip of the files (name to content) and resourcemanifest.json. */
    public void publish(String resId, int version, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            JSONArray digests = new JSONArray();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue());
                digests.put(new JSONObject().put("filename", file.getKey()).put("sha256", sha256(file.getValue())));
            }
            out.putNextEntry(new ZipEntry("resourcemanifest.json"));
            out.write(new JSONObject().put("digests", digests).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        packages.put(resId, new Package(resId, version, zip.toByteArray()));
    }

    /** The smart reply model: the library, the replies and their tags, and the vocabulary, trigger and predict files. */
    private void publishSmartReply() throws IOException {
        File lib = null;
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File candidate = new File(dir, System.mapLibraryName("smartreply_jni"));
            lib = lib == null && candidate.isFile() ? candidate : lib;
        }
        if (lib == null) {
            return;
        }
        Map<String, Integer> vocabulary = new LinkedHashMap<>();
        String[] triggers = TRIGGERS.split(" ");
        StringBuilder replies = new StringBuilder();
        StringBuilder tags = new StringBuilder();
        StringBuilder predict = new StringBuilder();
        StringBuilder trigger = new StringBuilder();
        for (String[] reply : REPLIES) {
            replies.append(reply[0]).append('\n');
            tags.append(reply[1]).append('\n');
            for (String token : reply[2].split(" ")) {
                vocabulary.putIfAbsent(token, vocabulary.size() + 1);
                predict.append(vocabulary.get(token)).append(' ');
            }
            predict.append('\n');
        }
        for (int i = 0; i < triggers.length; i += 2) {
            vocabulary.putIfAbsent(triggers[i], vocabulary.size() + 1);
            trigger.append(vocabulary.get(triggers[i])).append(' ').append(triggers[i + 1]).append('\n');
        }
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("libsmartreply_jni.so", Files.readAllBytes(lib.toPath()));
        files.put("rsp_str.txt", replies.toString().getBytes(StandardCharsets.UTF_8));
        files.put("rsp_emotion.txt", tags.toString().getBytes(StandardCharsets.UTF_8));
        files.put("sr_preprocess.tflite", (String.join("\n", vocabulary.keySet()) + "\n").getBytes(StandardCharsets.UTF_8));
        files.put("sr_trigger.tflite", trigger.toString().getBytes(StandardCharsets.UTF_8));
        files.put("sr_predict.tflite", predict.toString().getBytes(StandardCharsets.UTF_8));
        publish("input_method_smart_reply", 70010, files);
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For each asked {resid, version}: the package held for that resource when its version is newer. */
    private JSONArray offers(JSONArray asked) throws JSONException {
        JSONArray offers = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            Package held = packages.get(asked.getJSONObject(i).optString("resid"));
            if (held != null && held.version > asked.getJSONObject(i).optInt("version", Integer.MAX_VALUE)) {
                offers.put(new JSONObject().put("resId", held.resId).put("version", String.valueOf(held.version))
                        .put("url", url() + "/rulemanager/files/" + held.resId + ".zip").put("zipSha256", held.sha256));
            }
        }
        return offers;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/rulemanager/files/") && path.endsWith(".zip")) {
            Package held = packages.get(path.substring("/rulemanager/files/".length(), path.length() - ".zip".length()));
            send(exchange, held == null ? 404 : 200, "application/zip", held == null ? new byte[0] : held.zip);
            return;
        }
        int status = 200;
        String answer;
        try {
            JSONObject request = body(exchange.getRequestBody());
            switch (path) {
                case "/input/cloudinput/v1/getword":
                    answer = new JSONObject().put("words", words(request.optString("pinyin"))).toString();
                    break;
                case "/input/lbs/v2/cafe/near":
                    answer = restaurants(request).toString();
                    break;
                case "/input/video/v1/hotlist":
                    answer = videos("movie", null, null).toString();
                    break;
                case "/input/video/v1/hotTvlist":
                    answer = videos("tv", null, null).toString();
                    break;
                case "/input/video/v1/celebrity/query":
                    answer = celebrity(request).toString();
                    break;
                case "/input/weather/v1/query":
                    answer = weather(request).toString();
                    break;
                case "/rulemanager/v1/resources/_get":
                    answer = offers(request.optJSONArray("resources")).toString();
                    break;
                case "/rulemanager/v1/resource/update":
                    JSONObject asked = new JSONObject();
                    for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                        asked.put(pair.split("=", 2)[0], pair.substring(pair.indexOf('=') + 1));
                    }
                    JSONArray offer = offers(new JSONArray().put(asked));
                    answer = (offer.length() > 0 ? offer.getJSONObject(0) : new JSONObject()).toString();
                    break;
                case "/hianalytics/events":
                    JSONArray posted = request.optJSONArray("events");
                    for (int i = 0; posted != null && i < posted.length(); i++) {
                        events.add(posted.getJSONObject(i));
                    }
                    answer = new JSONObject().put("received", posted == null ? 0 : posted.length()).toString();
                    break;
                default:
                    status = 404;
                    answer = new JSONObject().put("error", "no such path " + path).toString();
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        send(exchange, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the answer; to HEAD its length alone. */
    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject body(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8").trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** Splits the pinyin into syllables (longest first) and gives the words of their first and second characters. */
    private static String words(String pinyin) {
        StringBuilder first = new StringBuilder();
        StringBuilder second = new StringBuilder();
        for (int at = 0; at < pinyin.length(); ) {
            String hit = null;
            for (String entry : SYLLABLES) {
                String syllable = entry.replaceAll("[^a-z]", "");
                if (pinyin.startsWith(syllable, at) && (hit == null || syllable.length() > hit.replaceAll("[^a-z]", "").length())) {
                    hit = entry;
                }
            }
            if (hit == null) {
                return "";
            }
            String chars = hit.replaceAll("[a-z]", "");
            first.append(chars.charAt(0));
            second.append(chars.charAt(chars.length() - 1));
            at += hit.length() - chars.length();
        }
        return first.toString().equals(second.toString()) ? first.toString() : first + "," + second;
    }

    private static double distance(double lat, double lon, String[] row, int at) {
        double dLat = lat - Double.parseDouble(row[at]);
        double dLon = (lon - Double.parseDouble(row[at + 1])) * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dLat * dLat + dLon * dLon) * 111.0;
    }

    /** Restaurants of the asked city (those in the named area first), or within 3 km of lat/lon, nearest first. */
    private JSONObject restaurants(JSONObject request) throws JSONException {
        final boolean byPlace = request.has("city");
        final String city = request.optString("city").replace("市", "");
        final String address = request.optString("address");
        final double lat = request.optDouble("lat", 0);
        final double lon = request.optDouble("lon", 0);
        List<String[]> found = new ArrayList<>();
        for (String[] row : RESTAURANTS) {
            if (byPlace ? row[0].equals(city) : distance(lat, lon, row, 3) <= 3) {
                found.add(row);
            }
        }
        found.sort(byPlace ? Comparator.comparing(row -> address.contains(row[1]) ? 0 : 1)
                : Comparator.comparingDouble(row -> distance(lat, lon, row, 3)));
        JSONArray businesses = new JSONArray();
        for (String[] row : found) {
            businesses.put(new JSONObject().put("name", row[2]));
        }
        String query = byPlace ? "city=" + city + "&address=" + address : "lat=" + lat + "&lon=" + lon;
        return new JSONObject().put("link", url() + "/cafe?" + query).put("businesses", businesses);
    }

    private JSONObject videos(String type, String person, String role) throws JSONException {
        List<String[]> found = new ArrayList<>();
        for (String[] row : VIDEOS) {
            boolean director = row[2].equals(person);
            boolean actor = row[3].equals(person);
            if (row[0].equals(type) && (person == null || ("directors".equals(role) ? director
                    : "actors".equals(role) ? actor : director || actor))) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparingInt(row -> -Integer.parseInt(row[4])));
        JSONArray list = new JSONArray();
        for (String[] row : found) {
            list.put(new JSONObject().put("name", row[1]));
        }
        return new JSONObject().put("link", url() + "/video?type=" + type + (person == null ? "" : "&person=" + person))
                .put("movieList", list);
    }

    private JSONObject celebrity(JSONObject request) throws JSONException {
        String type = request.optString("type", "movie");
        for (String role : new String[] {"directors", "actors", "celebrity"}) {
            JSONArray names = request.optJSONArray(role);
            if (names != null && names.length() > 0) {
                return videos(type, names.getString(0), role);
            }
        }
        return videos(type, null, null);
    }

    /** Three days from "date" (default today) for the asked city, or the nearest known city to lat/lon. */
    private JSONObject weather(JSONObject request) throws JSONException {
        String[] place = null;
        String city = request.optString("city").replace("市", "");
        for (String[] row : PLACES) {
            if (request.has("city") ? row[0].equals(city)
                    : place == null || distance(request.optDouble("lat"), request.optDouble("lon"), row, 1)
                            < distance(request.optDouble("lat"), request.optDouble("lon"), place, 1)) {
                place = row;
            }
        }
        JSONArray forecasts = new JSONArray();
        if (place != null) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(request.optLong("date", System.currentTimeMillis()));
            for (int i = 0; i < 3; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                // The range is the fixed one for the month and the sky follows the day of the
                // year, so a date always gets the same forecast, unlike a weather service that
                // reports actual conditions.
                String[] range = place[3 + day.get(Calendar.MONTH)].split(",");
                forecasts.put(String.format(Locale.ROOT, "%s %d月%d日 %s %s~%s℃", place[0], day.get(Calendar.MONTH) + 1,
                        day.get(Calendar.DAY_OF_MONTH), SKIES[day.get(Calendar.DAY_OF_YEAR) % SKIES.length], range[0], range[1]));
            }
        }
        return new JSONObject().put("link", url() + "/weather?city=" + (place == null ? city : place[0]))
                .put("forecasts", forecasts);
    }
}
