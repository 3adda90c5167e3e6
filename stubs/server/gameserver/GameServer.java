/*
 * A stand-in for the game's own server, which is not available: it answers the version check and
 * the encrypted gateway commands the game sends, so tests and the host program can play against
 * it. It runs in-process on 127.0.0.1 and keeps everything in memory: the players (found by their
 * Weibo token) with their coins, hearts and heart countdown, level and experience, best scores,
 * session and play counts, tutorial/rating/accept-heart flags, the day of the last login bonus,
 * and for each player an own copy of three seeded friends and a gift box.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlelia.englishdaren.Common.Security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
    public static final String VERSION_PATH = "/game/version/WordMaster/Android";
    public static final String GATEWAY_PATH = "/game/gateway";
    public static final int MAX_HEARTS = 5;
    public static final int SECONDS_PER_HEART = 600;
    public static final int EXP_PER_LEVEL = 20;
    /** productId, hearts, coins; as GameShopHeart.getShopData lists them. */
    private static final int[][] PRODUCTS = { { 101, 5, 5 }, { 102, 11, 10 }, { 103, 23, 20 }, { 104, 50, 40 }, { 105, 130, 100 } };
    private static final String[][] WORDS = {
        { "apple", "苹果" }, { "banana", "香蕉" }, { "book", "书" }, { "cat", "猫" }, { "dog", "狗" },
        { "water", "水" }, { "house", "房子" }, { "school", "学校" }, { "teacher", "老师" }, { "student", "学生" },
        { "friend", "朋友" }, { "family", "家庭" }, { "city", "城市" }, { "river", "河流" }, { "mountain", "山" },
        { "flower", "花" }, { "tree", "树" }, { "bird", "鸟" }, { "fish", "鱼" }, { "rice", "米饭" },
        { "milk", "牛奶" }, { "egg", "鸡蛋" }, { "car", "汽车" }, { "bus", "公共汽车" }, { "train", "火车" },
        { "window", "窗户" }, { "door", "门" }, { "table", "桌子" }, { "chair", "椅子" }, { "money", "钱" },
        { "time", "时间" }, { "music", "音乐" }, { "sun", "太阳" }, { "moon", "月亮" }, { "star", "星星" },
        { "rain", "雨" }, { "snow", "雪" }, { "happy", "快乐的" } };

    /** The one lock guarding all player state; tests may hold it while changing a Player. */
    public static final Object LOCK = new Object();
    /** The version the version check answers; the system property gameserver.version sets it at start. */
    public static volatile String version = "1.5.0";
    /** While down, every request answers 503, as a server that can't be reached. */
    public static volatile boolean down = false;

    private static final Map<String, Player> PLAYERS = new HashMap<String, Player>();
    private static final Random RANDOM = new Random();
    private static int nextPlayerId = 1;
    private static int nextFriendId = 100001;
    private static int nextGiftId = 1;
    private static String base;

    public static class Player {
        public int id;
        public String token, screenName, lastOs = "Android";
        public int coins, hearts = MAX_HEARTS, level = 1, experience, cummMaxScore, weekMaxScore, sessionCount, playCount;
        /** Unix seconds the heart countdown started from; 0 when the hearts are full. */
        public long heartLastUseTime;
        public boolean tutorialPlayed, rated, acceptHeart = true;
        /** yyyy-MM-dd of the last login bonus (server-local day), or null. */
        public String lastBonusDay;
        public List<Friend> friends = new ArrayList<Friend>();
        public List<Gift> gifts = new ArrayList<Gift>();
    }

    public static class Friend {
        public int id, level, weekMaxScore, cummMaxScore, countSended;
        public String screenName, avatar, lastOs;
        public boolean acceptHeart;

        /** A friend who was invited but never played has no last OS ("null"). */
        public boolean invited() {
            return lastOs == null || "null".equals(lastOs);
        }
    }

    public static class Gift {
        public int id;
        public String screenName, avatar, whenCreated, message;
    }

    /** Starts the server once per class loader and returns its base address. */
    public static synchronized String start() {
        if (base != null) return base;
        try {
            String v = System.getProperty("gameserver.version");
            if (v != null && !v.trim().isEmpty()) version = v.trim();
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", GameServer::handle);
            // The dispatcher thread takes its daemon flag from the thread that starts it, so start
            // it from a daemon thread: the server then never keeps the JVM alive.
            Thread starter = new Thread(server::start, "gameserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("englishdaren.server", base);
            return base;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the game server", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the game server", e);
        }
    }

    /** Finds or makes the player for a Weibo token, the same lookup login uses. */
    public static Player player(String weiboToken) {
        synchronized (LOCK) {
            Player p = PLAYERS.get(weiboToken);
            if (p == null) {
                p = newPlayer(weiboToken);
                PLAYERS.put(weiboToken, p);
            }
            return p;
        }
    }

    private static Player newPlayer(String token) {
        Player p = new Player();
        p.id = nextPlayerId++;
        p.token = token;
        p.screenName = "Player" + p.id;
        Friend tom = friend("小明", 3, 1200, 1500, true, "Android");
        Friend amy = friend("小红", 5, 2300, 2600, false, "iOS");
        Friend joe = friend("小刚", 1, 0, 0, true, "null");
        Collections.addAll(p.friends, tom, amy, joe);
        long now = System.currentTimeMillis();
        p.gifts.add(gift(tom, "送你一颗红心，一起背单词吧！", now - 3600 * 1000L));
        p.gifts.add(gift(amy, "加油！", now - 26 * 3600 * 1000L));
        return p;
    }

    private static Friend friend(String name, int level, int week, int cumm, boolean accept, String os) {
        Friend f = new Friend();
        f.id = nextFriendId++;
        f.screenName = name;
        f.avatar = "http://127.0.0.1/avatar/" + f.id + ".png";
        f.level = level;
        f.weekMaxScore = week;
        f.cummMaxScore = cumm;
        f.acceptHeart = accept;
        f.lastOs = os;
        return f;
    }

    private static Gift gift(Friend from, String message, long whenMillis) {
        Gift g = new Gift();
        g.id = nextGiftId++;
        g.screenName = from.screenName;
        g.avatar = from.avatar;
        g.message = message;
        g.whenCreated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(whenMillis));
        return g;
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            String body = readBody(ex.getRequestBody());
            if (down) {
                send(ex, 503, "text/plain; charset=utf-8", "Service Unavailable");
            } else if (post && VERSION_PATH.equals(path)) {
                JSONObject reply = new JSONObject().put("success", true).put("version", version);
                send(ex, 200, "application/json; charset=utf-8", reply.toString());
            } else if (post && GATEWAY_PATH.equals(path)) {
                send(ex, 200, "text/plain; charset=utf-8", Security.encrypt(gateway(body).toString()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error");
        } finally {
            ex.close();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Decrypts the form field "data", runs its command and returns the plain reply. */
    private static JSONObject gateway(String body) {
        try {
            String data = null;
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && Security.PARAM_DATA.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8")))
                    data = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
            if (data == null) return fail();
            JSONObject req = new JSONObject(Security.decrypt(data));
            synchronized (LOCK) {
                return command(req);
            }
        } catch (Exception e) {
            return fail();
        }
    }

    private static JSONObject fail() {
        return ok(false);
    }

    private static JSONObject ok(boolean success) {
        try {
            return new JSONObject().put("success", success);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- commands (called holding LOCK) ----

    private static JSONObject command(JSONObject req) throws Exception {
        String command = req.optString("command", "");
        String token = req.optString("weibo_access_token", "");
        if (token.isEmpty()) return fail();
        if ("login".equals(command)) return login(req, player(token));
        Player p = PLAYERS.get(token);
        if (p == null) return fail();
        long now = System.currentTimeMillis() / 1000;
        switch (command) {
            case "tutorialEnded":
                p.tutorialPlayed = true;
                return ok(true);
            case "index": return index(p, now);
            case "playStart": return playStart(p, now);
            case "playEnd": return playEnd(p, req);
            case "useCoinForReview":
                if (p.coins < 1) return fail().put("app_coin_number", p.coins);
                p.coins--;
                return ok(true).put("app_coin_number", p.coins);
            case "buyHeart": return buyHeart(p, req.optString("productId", ""), now);
            case "giftBox": return giftBox(p, req.optString("sub_command", "list"), req.optString("gift_id", "-1"), now);
            case "sendGift": return sendGift(p, req.optString("to_user", ""));
            case "toggleAcceptHeart":
                p.acceptHeart = !p.acceptHeart;
                return ok(true);
            case "rating":
                p.rated = true;
                return ok(true);
            case "boastTo": return ok(true);
            default: return fail();
        }
    }

    private static JSONObject login(JSONObject req, Player p) throws Exception {
        p.sessionCount++;
        p.lastOs = req.optString("app_last_os", p.lastOs);
        JSONObject user = new JSONObject().put("app_is_tutorial_played", p.tutorialPlayed).put("app_is_rated", p.rated);
        return ok(true).put("user", user);
    }

    /** Gives back the hearts earned since the countdown started, keeping the remainder. */
    private static void refillHearts(Player p, long now) {
        if (p.hearts >= MAX_HEARTS) {
            p.heartLastUseTime = 0;
            return;
        }
        if (p.heartLastUseTime <= 0 || p.heartLastUseTime > now) {
            p.heartLastUseTime = now;
            return;
        }
        long earned = (now - p.heartLastUseTime) / SECONDS_PER_HEART;
        p.hearts = (int) Math.min(MAX_HEARTS, p.hearts + earned);
        p.heartLastUseTime = p.hearts >= MAX_HEARTS ? 0 : p.heartLastUseTime + earned * SECONDS_PER_HEART;
    }

    private static void addHearts(Player p, int n, long now) {
        refillHearts(p, now);
        p.hearts += n;
        if (p.hearts >= MAX_HEARTS) p.heartLastUseTime = 0;
    }

    private static int percent(Player p) {
        return p.experience % EXP_PER_LEVEL * 100 / EXP_PER_LEVEL;
    }

    private static JSONObject index(Player p, long now) throws Exception {
        refillHearts(p, now);
        String today = LocalDate.now().toString();
        boolean bonus = !today.equals(p.lastBonusDay);
        if (bonus) {
            p.coins++;
            p.lastBonusDay = today;
        }
        JSONObject user = new JSONObject()
                .put("app_heart_last_use_time", p.heartLastUseTime)
                .put("app_coin_number", p.coins)
                .put("app_heart_number", p.hearts)
                .put("app_level", p.level)
                .put("app_cumm_experience", p.experience)
                .put("app_cumm_max_score", p.cummMaxScore)
                .put("app_week_max_score", p.weekMaxScore)
                .put("percent", percent(p))
                .put("weibo_screen_name", p.screenName)
                .put("app_session_count", p.sessionCount)
                .put("app_play_count", p.playCount);
        // The player and the friends by weekly score, highest first; invited friends last.
        List<JSONObject> rows = new ArrayList<JSONObject>();
        rows.add(rankRow(p.id, p.screenName, "http://127.0.0.1/avatar/self.png", p.level, p.weekMaxScore, p.acceptHeart,
                "self", 0, p.cummMaxScore, p.lastOs));
        for (Friend f : p.friends)
            rows.add(rankRow(f.id, f.screenName, f.avatar, f.level, f.weekMaxScore, f.acceptHeart, "friend", f.countSended,
                    f.cummMaxScore, f.invited() ? "null" : f.lastOs));
        Collections.sort(rows, (a, b) -> {
            boolean ia = "null".equals(a.optString("app_last_os")), ib = "null".equals(b.optString("app_last_os"));
            if (ia != ib) return ia ? 1 : -1;
            return Integer.compare(b.optInt("app_week_max_score"), a.optInt("app_week_max_score"));
        });
        return ok(true).put("current_time", now).put("is_show_login_bonus", bonus).put("giftCount", p.gifts.size())
                .put("user", user).put("ranking", new JSONArray(rows));
    }

    private static JSONObject rankRow(int id, String name, String avatar, int level, int week, boolean accept, String type,
            int sended, int cumm, String os) throws Exception {
        return new JSONObject().put("id", id).put("weibo_screen_name", name).put("weibo_avatar_large", avatar)
                .put("app_level", level).put("app_week_max_score", week).put("app_heart_accept", accept ? "1" : "0")
                .put("type", type).put("count_sended", sended).put("app_cumm_max_score", cumm)
                .put("app_last_os", os == null ? "null" : os);
    }

    private static JSONObject playStart(Player p, long now) throws Exception {
        refillHearts(p, now);
        if (p.hearts <= 0) return fail();
        boolean wasFull = p.hearts >= MAX_HEARTS;
        p.hearts--;
        if (wasFull && p.hearts < MAX_HEARTS) p.heartLastUseTime = now;
        // Every word once, in random order, each with a wrong answer taken from another word.
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < WORDS.length; i++) order.add(i);
        Collections.shuffle(order, RANDOM);
        JSONArray questions = new JSONArray();
        for (int i : order) {
            int wrong = (i + 1 + RANDOM.nextInt(WORDS.length - 1)) % WORDS.length;
            questions.put(new JSONObject().put("question", WORDS[i][0]).put("answer1", WORDS[i][1])
                    .put("answer2", WORDS[wrong][1]));
        }
        return ok(true).put("question", questions);
    }

    private static JSONObject playEnd(Player p, JSONObject req) throws Exception {
        int score = Math.max(0, toInt(req.optString("score", "0")));
        int exp = Math.max(0, toInt(req.optString("exp", "0")));
        int oldLevel = p.level;
        p.experience += exp;
        p.cummMaxScore = Math.max(p.cummMaxScore, score);
        p.weekMaxScore = Math.max(p.weekMaxScore, score);
        p.playCount++;
        p.level = 1 + p.experience / EXP_PER_LEVEL;
        if (p.level > oldLevel) {
            // Level-up reward, as GameLevelUp shows it: one coin and hearts filled up.
            p.coins++;
            p.hearts = Math.max(p.hearts, MAX_HEARTS);
            p.heartLastUseTime = 0;
        }
        return ok(true).put("level", p.level).put("percent", percent(p));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject buyHeart(Player p, String productId, long now) throws Exception {
        int[] product = null;
        for (int[] candidate : PRODUCTS)
            if (String.valueOf(candidate[0]).equals(productId.trim())) product = candidate;
        boolean success = product != null && p.coins >= product[2];
        if (success) {
            p.coins -= product[2];
            addHearts(p, product[1], now);
        } else {
            refillHearts(p, now);
        }
        return ok(success).put("app_coin_number", p.coins).put("app_heart_number", p.hearts);
    }

    private static JSONObject giftBox(Player p, String sub, String giftId, long now) throws Exception {
        if ("get_all".equals(sub)) {
            addHearts(p, p.gifts.size(), now);
            p.gifts.clear();
        } else if ("get_one".equals(sub)) {
            int id = toInt(giftId);
            Gift found = null;
            for (Iterator<Gift> it = p.gifts.iterator(); it.hasNext() && found == null;) {
                Gift g = it.next();
                if (g.id == id) {
                    found = g;
                    it.remove();
                }
            }
            if (found == null) return fail();
            addHearts(p, 1, now);
        } else if (!"list".equals(sub)) {
            return fail();
        }
        JSONArray gifts = new JSONArray();
        for (Gift g : p.gifts)
            gifts.put(new JSONObject().put("id", g.id).put("weibo_screen_name", g.screenName)
                    .put("weibo_avatar_large", g.avatar).put("when_created", g.whenCreated).put("message", g.message));
        return ok(true).put("gifts", gifts);
    }

    private static JSONObject sendGift(Player p, String toUser) {
        int id = toInt(toUser);
        for (Friend f : p.friends) {
            if (f.id != id) continue;
            // Inviting a friend who never played works whatever the flag says.
            if (!f.acceptHeart && !f.invited()) return fail();
            if (f.countSended > 0) return fail();
            f.countSended++;
            return ok(true);
        }
        return fail();
    }
}
