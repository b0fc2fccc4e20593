/*
 * Only the paths matched in handle and api are served: any other API path gets a fail status with
 * HTTP 400. No request changes the loaded data, so follows, likes and blocks stay as the file sets
 * them for the whole run, unlike on Instagram.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for Instagram's private API and web search, which can't be reached here: a small HTTP
 * server on 127.0.0.1 that loads a data file of accounts, follows, blocks, posts and likes, and
 * computes every answer from that data. Times in the data are hours before the server's start.
 * Pictures are served as small solid-colour PNGs.
 */
public class InstagramService {
    static class Data {
        List<Account> accounts = new ArrayList<>();
        List<Follow> follows = new ArrayList<>();
        List<Block> blocks = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
    }

    static class Account {
        long pk;
        String username, password, full_name;
        boolean is_private;
    }

    static class Follow {
        long from, to;
        double hours_ago;
    }

    static class Block {
        long from, to;
    }

    static class Post {
        long pk, owner;
        String code;
        double hours_ago;
        int comment_count;
        boolean carousel;
        List<Like> likes = new ArrayList<>();
    }

    static class Like {
        long user;
        double hours_ago;
    }

    private static final Pattern USER_INFO = Pattern.compile("users/(\\d+)/info/");
    private static final Pattern USERNAME_INFO = Pattern.compile("users/([^/]+)/usernameinfo/");
    private static final Pattern FRIENDSHIPS = Pattern.compile("friendships/(\\d+)/(followers|following)/");
    private static final Pattern USER_FEED = Pattern.compile("feed/user/(\\d+)/");

    private final Data data;
    private final long now = System.currentTimeMillis() / 1000;
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    private InstagramService(Data data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service on 127.0.0.1; port 0 takes a free one. */
    public static InstagramService start(String dataJson, int port) throws IOException {
        return new InstagramService(new Gson().fromJson(dataJson, Data.class), port);
    }

    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "stubs/instagram-data.json";
        InstagramService service = start(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Instagram service stand-in: " + service.apiBase());
    }

    public String apiBase() {
        return webBase() + "api/v1/";
    }

    public String webBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("pic/")) {
                send(exchange, 200, "image/png", solidPng(path));
            } else if (path.equals("web/search/topsearch/")) {
                sendJson(exchange, search(query.get("query")));
            } else if (path.equals("api/v1/accounts/login/")) {
                login(exchange);
            } else if (path.startsWith("api/v1/")) {
                Long caller = sessionOf(exchange);
                sendJson(exchange, caller == null ? fail("login_required") : api(path.substring(7), caller, query.get("max_id")));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(String path, long caller, String maxId) {
        Matcher m;
        if ((m = USER_INFO.matcher(path)).matches()) {
            return userInfo(account(Long.parseLong(m.group(1))), caller);
        } else if ((m = USERNAME_INFO.matcher(path)).matches()) {
            return userInfo(account(m.group(1)), caller);
        } else if ((m = FRIENDSHIPS.matcher(path)).matches()) {
            long pk = Long.parseLong(m.group(1));
            boolean followers = m.group(2).equals("followers");
            JsonArray users = new JsonArray();
            for (Follow f : data.follows) {
                if ((followers ? f.to : f.from) == pk) {
                    users.add(user(account(followers ? f.from : f.to)));
                }
            }
            return page("users", users, 20, maxId);
        } else if ((m = USER_FEED.matcher(path)).matches()) {
            Account owner = account(Long.parseLong(m.group(1)));
            if (owner == null || blocks(owner.pk, caller)) {
                return fail("User not found");
            }
            if (owner.is_private && owner.pk != caller && !follows(caller, owner.pk)) {
                return fail("Not authorized to view user");
            }
            List<Post> posts = new ArrayList<>();
            for (Post p : data.posts) {
                if (p.owner == owner.pk) {
                    posts.add(p);
                }
            }
            posts.sort(Comparator.comparingDouble(p -> p.hours_ago));
            return page("items", posts(posts, caller), 10, maxId);
        } else if (path.equals("feed/liked/")) {
            List<Post> liked = new ArrayList<>();
            for (Post p : data.posts) {
                if (likeOf(p, caller) != null) {
                    liked.add(p);
                }
            }
            liked.sort(Comparator.comparingDouble(p -> likeOf(p, caller).hours_ago));
            return page("items", posts(liked, caller), 10, maxId);
        } else if (path.equals("feed/popular/")) {
            List<Post> popular = new ArrayList<>();
            for (Post p : data.posts) {
                if (!account(p.owner).is_private) {
                    popular.add(p);
                }
            }
            popular.sort(Comparator.comparingInt((Post p) -> p.likes.size()).reversed());
            return page("items", posts(popular, caller), Integer.MAX_VALUE, null);
        } else if (path.equals("news/inbox/")) {
            return inbox(caller);
        } else if (path.equals("users/blocked_list/")) {
            JsonArray blocked = new JsonArray();
            for (Block b : data.blocks) {
                if (b.from == caller) {
                    Account a = account(b.to);
                    JsonObject entry = new JsonObject();
                    entry.addProperty("user_id", a.pk);
                    entry.addProperty("username", a.username);
                    entry.addProperty("full_name", a.full_name);
                    entry.addProperty("profile_pic_url", picture(a));
                    blocked.add(entry);
                }
            }
            JsonObject answer = ok();
            answer.add("blocked_list", blocked);
            return answer;
        }
        return fail("Page not found");
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        Account account = account(fields.get("username"));
        if (account == null) {
            sendJson(exchange, fail("The username you entered doesn't appear to belong to an account."));
        } else if (!account.password.equals(fields.get("password"))) {
            sendJson(exchange, fail("The password you entered is incorrect. Please try again."));
        } else {
            String token = UUID.randomUUID().toString();
            sessions.put(token, account.pk);
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + token + "; Path=/");
            JsonObject answer = ok();
            answer.add("logged_in_user", user(account));
            sendJson(exchange, answer);
        }
    }

    /** Follow stories, and like stories that group one post's likes of one day. */
    private JsonObject inbox(long caller) {
        List<JsonObject> stories = new ArrayList<>();
        for (Follow f : data.follows) {
            if (f.to == caller) {
                Account follower = account(f.from);
                JsonObject args = storyArgs(follower.username + " started following you.", follower, f.hours_ago);
                JsonObject inlineFollow = new JsonObject();
                inlineFollow.addProperty("following", follows(caller, follower.pk));
                args.add("inline_follow", inlineFollow);
                stories.add(args);
            }
        }
        for (Post p : data.posts) {
            if (p.owner != caller) {
                continue;
            }
            Map<LocalDate, List<Like>> byDay = new LinkedHashMap<>();
            for (Like like : p.likes) {
                byDay.computeIfAbsent(day(like.hours_ago), d -> new ArrayList<>()).add(like);
            }
            for (List<Like> likes : byDay.values()) {
                likes.sort(Comparator.comparingDouble(l -> l.hours_ago));
                Account first = account(likes.get(0).user);
                String text = likes.size() == 1 ? first.username + " liked your post."
                        : likes.size() == 2 ? first.username + " and " + account(likes.get(1).user).username + " liked your post."
                        : first.username + ", " + account(likes.get(1).user).username + " and " + (likes.size() - 2) + " others liked your post.";
                JsonObject args = storyArgs(text, first, likes.get(0).hours_ago);
                if (likes.size() > 1) {
                    Account second = account(likes.get(1).user);
                    args.addProperty("second_profile_id", second.pk);
                    args.addProperty("second_profile_image", picture(second));
                }
                stories.add(args);
            }
        }
        stories.sort(Comparator.comparingLong((JsonObject a) -> a.get("timestamp").getAsLong()).reversed());
        JsonArray fresh = new JsonArray(), old = new JsonArray();
        for (JsonObject args : stories) {
            JsonObject story = new JsonObject();
            story.add("args", args);
            (now - args.get("timestamp").getAsLong() < 24 * 3600 ? fresh : old).add(story);
        }
        JsonObject answer = ok();
        answer.add("new_stories", fresh);
        answer.add("old_stories", old);
        return answer;
    }

    private JsonObject storyArgs(String text, Account profile, double hoursAgo) {
        JsonObject args = new JsonObject();
        args.addProperty("text", text);
        args.addProperty("profile_id", profile.pk);
        args.addProperty("profile_name", profile.username);
        args.addProperty("profile_image", picture(profile));
        args.addProperty("timestamp", time(hoursAgo));
        return args;
    }

    private JsonObject search(String q) {
        JsonArray users = new JsonArray();
        String needle = q == null ? "" : q.toLowerCase();
        for (Account a : data.accounts) {
            if (a.username.toLowerCase().contains(needle) || a.full_name.toLowerCase().contains(needle)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("position", users.size());
                entry.add("user", user(a));
                users.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    private JsonObject userInfo(Account a, long caller) {
        if (a == null || blocks(a.pk, caller)) {
            return fail("User not found");
        }
        JsonObject user = user(a);
        int followers = 0, following = 0, media = 0;
        for (Follow f : data.follows) {
            followers += f.to == a.pk ? 1 : 0;
            following += f.from == a.pk ? 1 : 0;
        }
        for (Post p : data.posts) {
            media += p.owner == a.pk ? 1 : 0;
        }
        user.addProperty("follower_count", followers);
        user.addProperty("following_count", following);
        user.addProperty("media_count", media);
        JsonObject answer = ok();
        answer.add("user", user);
        return answer;
    }

    private JsonArray posts(List<Post> posts, long caller) {
        JsonArray items = new JsonArray();
        for (Post p : posts) {
            JsonObject item = new JsonObject();
            item.addProperty("pk", p.pk);
            item.addProperty("code", p.code);
            item.addProperty("like_count", p.likes.size());
            item.addProperty("comment_count", p.comment_count);
            List<Like> latest = new ArrayList<>(p.likes);
            latest.sort(Comparator.comparingDouble(l -> l.hours_ago));
            JsonArray topLikers = new JsonArray();
            for (int i = 0; i < Math.min(3, latest.size()); i++) {
                topLikers.add(account(latest.get(i).user).username);
            }
            item.add("top_likers", topLikers);
            if (p.carousel) {
                JsonArray carousel = new JsonArray();
                // Every carousel has exactly two pictures here, while Instagram's carousels vary
                // in length.
                for (int i = 1; i <= 2; i++) {
                    JsonObject media = new JsonObject();
                    media.add("image_versions2", imageVersions(webBase() + "pic/p" + p.pk + "_" + i + ".png"));
                    carousel.add(media);
                }
                item.add("carousel_media", carousel);
            } else {
                item.add("image_versions2", imageVersions(webBase() + "pic/p" + p.pk + ".png"));
            }
            Account owner = account(p.owner);
            JsonObject user = user(owner);
            JsonObject friendship = new JsonObject();
            friendship.addProperty("following", follows(caller, owner.pk));
            user.add("friendship_status", friendship);
            item.add("user", user);
            items.add(item);
        }
        return items;
    }

    private static JsonObject imageVersions(String url) {
        JsonObject candidate = new JsonObject();
        candidate.addProperty("url", url);
        // Each post offers one 64 by 64 candidate, while Instagram lists several sizes with the
        // photo's own dimensions.
        candidate.addProperty("width", 64);
        candidate.addProperty("height", 64);
        JsonArray candidates = new JsonArray();
        candidates.add(candidate);
        JsonObject versions = new JsonObject();
        versions.add("candidates", candidates);
        return versions;
    }

    private JsonObject user(Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("pk", a.pk);
        user.addProperty("username", a.username);
        user.addProperty("full_name", a.full_name);
        user.addProperty("profile_pic_url", picture(a));
        user.addProperty("is_private", a.is_private);
        // Always false here, whatever the account, while Instagram reports each account's
        // verification.
        user.addProperty("is_verified", false);
        return user;
    }

    /** The items from the offset maxId on, at most size of them; next_max_id when more follow. */
    private static JsonObject page(String key, JsonArray all, int size, String maxId) {
        int from = maxId == null ? 0 : Integer.parseInt(maxId);
        JsonArray items = new JsonArray();
        for (int i = from; i < all.size() && i - from < size; i++) {
            items.add(all.get(i));
        }
        JsonObject answer = ok();
        answer.add(key, items);
        if (from + items.size() < all.size()) {
            answer.addProperty("next_max_id", String.valueOf(from + items.size()));
        }
        return answer;
    }

    private String picture(Account a) {
        return webBase() + "pic/u" + a.pk + ".png";
    }

    private Account account(long pk) {
        for (Account a : data.accounts) {
            if (a.pk == pk) {
                return a;
            }
        }
        return null;
    }

    private Account account(String username) {
        for (Account a : data.accounts) {
            if (a.username.equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    private boolean follows(long from, long to) {
        for (Follow f : data.follows) {
            if (f.from == from && f.to == to) {
                return true;
            }
        }
        return false;
    }

    private boolean blocks(long from, long to) {
        for (Block b : data.blocks) {
            if (b.from == from && b.to == to) {
                return true;
            }
        }
        return false;
    }

    private static Like likeOf(Post p, long user) {
        for (Like like : p.likes) {
            if (like.user == user) {
                return like;
            }
        }
        return null;
    }

    private long time(double hoursAgo) {
        return now - (long) (hoursAgo * 3600);
    }

    private LocalDate day(double hoursAgo) {
        return Instant.ofEpochSecond(time(hoursAgo)).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private Long sessionOf(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        return cookie != null && cookie.startsWith("sessionid=") ? sessions.get(cookie.substring("sessionid=".length())) : null;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "fail");
        answer.addProperty("message", message);
        return answer;
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return fields;
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        int code = "fail".equals(answer.has("status") ? answer.get("status").getAsString() : "") ? 400 : 200;
        send(exchange, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour, taken from the picture's name. */
    private static byte[] solidPng(String name) throws IOException {
        int rgb = name.hashCode() & 0x7f7f7f;
        byte[] raw = new byte[64 * (1 + 64 * 3)];
        for (int y = 0, i = 0; y < 64; y++) {
            raw[i++] = 0;
            for (int x = 0; x < 64; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] compressed = new byte[raw.length];
        int length = deflater.deflate(compressed);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(compressed, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
        png.write(typeBytes);
        png.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
