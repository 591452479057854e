// Stand-in for the HiAI NLU engine app (bound as com.huawei.hiai.nlu.service.INLUService in package com.huawei.hiai):
// a Service that analyses the text of each request with rules (word segmentation, entities: time, location,
// verification code, movie, flight number, app; intentions: restaurant, what and where to eat, movie, movie to watch,
// TV, tourist destination, flight, contacts, schedule, free-time confirmation, home and express address, phone number,
// weather) and answers in the JSON the app's NluResponse/WordSegmentResponse read.
package com.huawei.hiai.nlu.standin;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.icu.text.BreakIterator;
import android.icu.util.ULocale;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NluStandInService extends Service {
    private static final String DAY = "(大后天|后天|明天|今天|昨天|今晚|(?:下|这|本)?(?:周|星期)[一二三四五六日天]|\\d{1,2}月\\d{1,2}[日号]|tomorrow|today|tonight)";
    private static final String PART = "(凌晨|早上|早晨|上午|中午|下午|傍晚|晚上|morning|afternoon|evening|night)";
    private static final String HOUR = "(\\d{1,2})(?:[点:：]|\\s*(?:am|pm|o'clock))(半|\\d{1,2})?分?";
    private static final Pattern TIME = Pattern.compile("(?i)" + DAY + "?\\s*" + PART + "?\\s*(?:" + HOUR + ")?");
    private static final Pattern WEEK = Pattern.compile("(这周|本周|周末|这个月|本月|this week|weekend|this month)");
    private static final Pattern PLACE = Pattern.compile("(?:在|去|到|来|at |in |to )\\s*([\\u4e00-\\u9fa5A-Za-z0-9]{1,12}?"
            + "(?:餐厅|饭店|酒楼|火锅|咖啡馆|公园|景区|博物馆|寺|广场|大厦|中心|商场|医院|学校|大学|车站|站|机场|酒店|小区|路|街|省|市|区|县|镇|村)"
            + "|[A-Z][A-Za-z]+(?: [A-Z][A-Za-z]+)*)");
    private static final Pattern CODE = Pattern.compile("(?i)(验证码|校验码|动态码|verification code|code)\\D{0,8}?(\\d{4,8})|(\\d{4,8})\\D{0,6}?(验证码|校验码|动态码)");
    private static final Pattern SUPPLIER = Pattern.compile("[【\\[]([^】\\]]{1,20})[】\\]]");
    private static final Pattern MOVIE = Pattern.compile("《([^》]{1,30})》");
    private static final Pattern FLIGHT = Pattern.compile("(?<![A-Za-z0-9])((?:[A-Z]{2}|[A-Z]\\d|\\d[A-Z])\\d{3,4})(?![A-Za-z0-9])");
    private static final Pattern PEOPLE = Pattern.compile("([\\u4e00-\\u9fa5]{2,4}?)(导演|主演|演)的");
    private static final Pattern CONTACT = Pattern.compile("([\\u4e00-\\u9fa5]{2,4}?)的(?:电话|号码|手机号|联系方式)|(?i)number of ([A-Z][a-z]+)");
    private static final String[][] INTENTIONS = {
        {"queryUserPhoneNum", "(你|您)的(电话|手机|号码)|手机号多少|(?i)your (phone )?number"},
        {"queryContacts", CONTACT.pattern()},
        {"queryHomeAddress", "家在哪|住哪|家的地址|家庭住址|(?i)home address|where do you live"},
        {"queryExpressAddress", "快递|收货地址|寄到哪|邮寄地址|(?i)shipping address|mailing address"},
        {"querySchedule", "有空|有时间|忙吗|安排|日程|(?i)are you free|busy|schedule"},
        {"confirmFreeTime", "(方便|可以|行)吗|(?i)(does|would) .*(work|suit) for you"}, // asked of a time named
        {"queryFlight", "航班|飞机|机票|登机|(?i)flight"},
        {"queryWeather", "天气|下雨|气温|(?i)weather|rain"},
        {"queryMovie", "电影|影院|(?i)movie|cinema"},
        {"queryTv", "电视剧|综艺|电视|(?i)tv|series"},
        {"queryMovieToWatch", "看(电影|《)|(?i)watch .*(movie|film)"},
        {"queryDelicacy", "吃饭|餐厅|饭店|好吃|美食|(?i)restaurant|dinner|lunch"},
        {"queryWhatToEat", "吃(什么|啥)|(?i)what to eat"},
        {"queryWhereToEat", "(去|到|在)哪(里|儿)?吃|(?i)where to eat"},
        {"queryTouristDestination", "去哪(里|儿)?玩|好玩|景点|旅游|(?i)sightseeing|where to go"},
    };

    private final INLUService.Stub binder = new INLUService.Stub() {
        @Override
        public int getStatus() {
            return 0;
        }

        @Override
        public String getVersion() {
            return "1.0";
        }

        @Override
        public String getWordSegment(String request, INLUCallback callback) throws RemoteException {
            return answer(callback, words(text(request)));
        }

        @Override
        public String getWordPos(String request, INLUCallback callback) {
            return answerQuietly(callback, wordPos(text(request)));
        }

        @Override
        public String getEntity(String request, INLUCallback callback) throws RemoteException {
            return answer(callback, analyse(request, false));
        }

        @Override
        public String getIntent(String request, INLUCallback callback) {
            return answerQuietly(callback, analyse(request, true));
        }

        @Override
        public String getSemantic(String request, INLUCallback callback) {
            return answerQuietly(callback, analyse(request, true));
        }

        @Override
        public String getKeyword(String request, INLUCallback callback) {
            return answerQuietly(callback, words(text(request)));
        }

        @Override
        public String getSentiment(String request, INLUCallback callback) {
            return answerQuietly(callback, error(3, "sentiment not supported"));
        }

        @Override
        public String getNamedEntity(String request, INLUCallback callback) throws RemoteException {
            return answer(callback, analyse(request, true));
        }

        @Override
        public String segment(String request, INLUCallback callback) throws RemoteException {
            return answer(callback, analyse(request, true));
        }

        @Override
        public boolean isSupported(int subCmd) {
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static String answer(INLUCallback callback, JSONObject result) throws RemoteException {
        String json = result.toString();
        if (callback != null) {
            callback.onResult(json);
        }
        return json;
    }

    private static String answerQuietly(INLUCallback callback, JSONObject result) {
        try {
            return answer(callback, result);
        } catch (RemoteException e) {
            return result.toString();
        }
    }

    private static JSONObject request(String request) {
        try {
            return new JSONObject(request);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private static String text(String request) {
        String text = request(request).optString("text", null);
        return text != null ? text : (request == null ? "" : request);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<int[]> tokens(String text) {
        List<int[]> spans = new ArrayList<>();
        BreakIterator it = BreakIterator.getWordInstance(ULocale.CHINA);
        it.setText(text);
        for (int start = it.first(), end = it.next(); end != BreakIterator.DONE; start = end, end = it.next()) {
            if (Character.isLetterOrDigit(text.codePointAt(start))) {
                spans.add(new int[] {start, end});
            }
        }
        return spans;
    }

    private static JSONObject words(String text) {
        JSONArray words = new JSONArray();
        for (int[] span : tokens(text)) {
            words.put(text.substring(span[0], span[1]));
        }
        try {
            return error(0, "success").put("words", words);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject wordPos(String text) {
        JSONArray pos = new JSONArray();
        try {
            for (int[] span : tokens(text)) {
                String word = text.substring(span[0], span[1]);
                String tag = word.matches("\\d+") ? "m" : word.matches("[A-Za-z]+") ? "eng" : "x";
                pos.put(new JSONObject().put("word", word).put("tag", tag));
            }
            return error(0, "success").put("pos", pos);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Entities (and intentions) of the request text, limited to the modules and policies it names. */
    private JSONObject analyse(String requestJson, boolean withIntentions) {
        JSONObject request = request(requestJson);
        String text = text(requestJson);
        Set<String> entityNames = null;
        Set<String> intentionNames = null;
        if (request.has("module")) {
            entityNames = new HashSet<>(Arrays.asList(request.optString("module").split(",")));
        }
        JSONArray policies = request.optJSONArray("modulePolicies");
        if (policies != null) {
            entityNames = new HashSet<>();
            intentionNames = new HashSet<>();
            for (int i = 0; i < policies.length(); i++) {
                JSONObject policy = policies.optJSONObject(i);
                if (policy != null) {
                    Set<String> target = "intention".equals(policy.optString("module")) ? intentionNames : entityNames;
                    target.addAll(Arrays.asList(policy.optString("policy").split(",")));
                }
            }
        }
        try {
            JSONObject entity = new JSONObject();
            long now = request.optLong("timestamp", 0) > 0 ? request.optLong("timestamp") : System.currentTimeMillis();
            JSONArray times = times(text, now);
            JSONArray locations = locations(text);
            putIf(entity, entityNames, "time", times);
            putIf(entity, entityNames, "location", locations);
            putIf(entity, entityNames, "verificationCode", codes(text));
            putIf(entity, entityNames, "movie", plain(text, MOVIE));
            putIf(entity, entityNames, "flightNo", plain(text, FLIGHT));
            putIf(entity, entityNames, "app", entityNames == null || entityNames.contains("app") ? apps(text) : new JSONArray());
            JSONObject result = error(0, "success").put("entity", entity);
            if (withIntentions) {
                result.put("intentions", intentions(text, intentionNames, times, locations));
            }
            return result;
        } catch (JSONException e) {
            return error(1, "analyse failed");
        }
    }

    private static void putIf(JSONObject entity, Set<String> wanted, String name, JSONArray found) throws JSONException {
        if (found.length() > 0 && (wanted == null || wanted.contains(name))) {
            entity.put(name, found);
        }
    }

    private static JSONObject base(String oriText, int offset) throws JSONException {
        return new JSONObject().put("oriText", oriText).put("charOffset", offset);
    }

    private static JSONArray plain(String text, Pattern pattern) throws JSONException {
        JSONArray found = new JSONArray();
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            found.put(base(m.group(1), m.start(1)));
        }
        return found;
    }

    private static JSONArray codes(String text) throws JSONException {
        JSONArray found = new JSONArray();
        Matcher supplier = SUPPLIER.matcher(text);
        String supplierName = supplier.find() ? supplier.group(1) : null;
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            int group = m.group(2) != null ? 2 : 3;
            String type = m.group(2) != null ? m.group(1) : m.group(4);
            JSONObject code = base(m.group(group), m.start(group)).put("type", type);
            if (supplierName != null) {
                code.put("supplier", supplierName);
            }
            found.put(code);
        }
        return found;
    }

    private JSONArray apps(String text) throws JSONException {
        JSONArray found = new JSONArray();
        PackageManager pm = getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            CharSequence label = info.loadLabel(pm);
            int at = label == null || label.length() < 2 ? -1 : text.indexOf(label.toString());
            if (at >= 0) {
                found.put(base(label.toString(), at));
            }
        }
        return found;
    }

    private static JSONArray locations(String text) throws JSONException {
        JSONArray found = new JSONArray();
        Matcher m = PLACE.matcher(text);
        while (m.find()) {
            String name = m.group(1).trim();
            String type = name.matches(".*(餐厅|饭店|酒楼|火锅|咖啡馆)") ? "nspBA"
                    : name.matches(".*(公园|景区|博物馆|寺|广场)") ? "nspHA"
                    : name.matches(".*[省市区县镇村]") ? "nsgAC" : "nsp";
            JSONObject value = new JSONObject().put("value", name);
            JSONObject core = new JSONObject().put("location", value).put("value", name);
            if (name.endsWith("市")) {
                core.put("city", value);
            } else if (name.endsWith("区")) {
                core.put("district", value);
            }
            found.put(base(name, m.start(1)).put("coreLocation", core).put("type", type).put("isAbstract", 0));
        }
        return found;
    }

    private static JSONArray times(String text, long now) throws JSONException {
        JSONArray found = new JSONArray();
        Matcher w = WEEK.matcher(text);
        while (w.find()) {
            String unit = w.group(1).contains("月") || w.group(1).contains("month") ? "X" : "C";
            found.put(time(w.group(1), w.start(1), dayStart(now, 0), unit, 0));
        }
        Matcher m = TIME.matcher(text);
        while (m.find()) {
            if (m.end() == m.start() || m.group().trim().isEmpty() || (m.group(1) == null && m.group(2) == null && m.group(3) == null)) {
                continue;
            }
            long day = dayStart(now, dayOffset(m.group(1), now));
            String part = m.group(2) == null ? ("今晚".equals(m.group(1)) || "tonight".equalsIgnoreCase(m.group(1)) ? "晚上" : null) : m.group(2);
            String section = section(part);
            long start = day;
            long end = 0;
            if (m.group(3) != null) {
                int hour = Integer.parseInt(m.group(3));
                boolean pm = "A".equals(section) || "L".equals(section) || "E".equals(section) || m.group().toLowerCase(Locale.ROOT).contains("pm");
                hour = pm && hour < 12 ? hour + 12 : hour;
                int minute = m.group(4) == null ? 0 : "半".equals(m.group(4)) ? 30 : Integer.parseInt(m.group(4));
                start = day + (hour * 60L + minute) * 60000L;
                section = "P";
            } else if (section == null) {
                section = "D";
                end = day + 24 * 3600000L;
            }
            found.put(time(m.group().trim(), m.start() + (m.group().length() - m.group().replaceAll("^\\s+", "").length()), start, section, end));
        }
        return found;
    }

    private static JSONObject time(String ori, int offset, long start, String section, long end) throws JSONException {
        JSONObject normal = new JSONObject().put("start", new JSONObject().put("timestamp", start).put("section", section));
        if (end > 0) {
            normal.put("end", new JSONObject().put("timestamp", end).put("section", section));
        }
        return base(ori, offset).put("normalTime", normal);
    }

    private static String section(String part) {
        if (part == null) {
            return null;
        }
        switch (part.toLowerCase(Locale.ROOT)) {
            case "凌晨": return "W";
            case "早上": case "早晨": case "morning": return "M";
            case "上午": return "F";
            case "中午": return "N";
            case "下午": case "afternoon": return "A";
            case "傍晚": case "evening": return "L";
            default: return "E";
        }
    }

    private static int dayOffset(String day, long now) {
        if (day == null) {
            return 0;
        }
        String d = day.toLowerCase(Locale.ROOT);
        if (d.equals("明天") || d.equals("tomorrow")) {
            return 1;
        }
        if (d.equals("后天")) {
            return 2;
        }
        if (d.equals("大后天")) {
            return 3;
        }
        if (d.equals("昨天")) {
            return -1;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        Matcher date = Pattern.compile("(\\d{1,2})月(\\d{1,2})").matcher(d);
        if (date.find()) {
            Calendar target = (Calendar) cal.clone();
            target.set(Calendar.MONTH, Integer.parseInt(date.group(1)) - 1);
            target.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.group(2)));
            return (int) Math.round((dayStart(target.getTimeInMillis(), 0) - dayStart(now, 0)) / 86400000.0);
        }
        int weekday = "一二三四五六日天".indexOf(d.charAt(d.length() - 1));
        if (weekday >= 0) {
            int today = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int offset = (Math.min(weekday, 6) - today + 7) % 7;
            return d.startsWith("下") ? offset + 7 : offset;
        }
        return 0;
    }

    private static long dayStart(long time, int offsetDays) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, offsetDays);
        return cal.getTimeInMillis();
    }

    private static JSONArray intentions(String text, Set<String> wanted, JSONArray times, JSONArray locations)
            throws JSONException {
        JSONArray found = new JSONArray();
        for (String[] rule : INTENTIONS) {
            String name = rule[0];
            if ((wanted != null && !wanted.contains(name)) || !Pattern.compile(rule[1]).matcher(text).find()) {
                continue;
            }
            JSONObject attribute = new JSONObject();
            Object time = times.length() > 0 ? times.get(0) : null;
            Object location = locations.length() > 0 ? locations.get(0) : null;
            switch (name) {
                case "queryContacts":
                    Matcher c = CONTACT.matcher(text);
                    c.find();
                    int g = c.group(1) != null ? 1 : 2;
                    if (c.group(g).matches(".*[你您我他她]$")) {
                        continue;
                    }
                    attribute.put("name", new JSONArray().put(base(c.group(g), c.start(g))));
                    break;
                case "confirmFreeTime":
                    if (time == null) {
                        continue;
                    }
                    attribute.put("time", time).put("isNearFuture", 0);
                    break;
                case "querySchedule":
                    attribute.putOpt("time", time).put("isNearFuture", time == null ? 1 : 0);
                    break;
                case "queryWeather":
                    attribute.putOpt("time", time).putOpt("location", location);
                    break;
                case "queryDelicacy":
                    attribute.putOpt("location", location);
                    break;
                case "queryMovie":
                case "queryTv":
                    JSONArray people = new JSONArray();
                    Matcher p = PEOPLE.matcher(text);
                    while (p.find()) {
                        people.put(new JSONObject().put("name", p.group(1)).put("type", "导演".equals(p.group(2)) ? 1 : 4));
                    }
                    attribute.putOpt("time", time).put("relPeople", people);
                    break;
                default:
                    break;
            }
            found.put(new JSONObject().put("name", name).put("attributes", new JSONArray().put(attribute)));
        }
        return found;
    }
}
