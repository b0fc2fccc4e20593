/*
 * Logs in over HTTP, then fetches and parses the account's data with Gson. login must run first:
 * it captures the session cookie into SessionState and the account pk into loggedInUserPk. Every
 * later request reads both through open. loadAccount writes its results into public statics that
 * are shared across the app, and sendRequest runs any InstagramRequest and parses its answer into
 * that request's result type.
 */
package instagram;

import app.user.LoginResult;
import app.user.UserSummary;
import instagram.api.InstagramRequest;
import talsalio.HomeActivity;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to Instagram's private API over HTTP and JSON. The logged-in account's data is kept in
 * the statics that the screens read.
 */
public class InstagramClient {
    /**
     * Replaced wholesale by each loadAccount, never changed in place here.
     */
    public static ArrayList<UserSummary> followers = new ArrayList<>();
    public static ArrayList<UserSummary> following = new ArrayList<>();
    public static ArrayList<UserSummary> mutualUsers = new ArrayList<>();
    /**
     * Filled by loadUsers and never cleared in this class, so users from earlier loads stay in it.
     */
    public static Map<Long, UserSummary> usersByPk = new HashMap<>();
    /** The news inbox JSON. */
    public static String inbox;
    /** The JSON that holds "blocked_list". */
    public static String directInbox;
    /** The user info JSON of the logged-in account. */
    public static String profileResponse;
    /**
     * Zero until a login answers "ok"; loadAccount builds its paths from it.
     */
    public static long loggedInUserPk;

    /** Base of the private API, from the setting instagram.api. */
    public static String apiBase() {
        // Tests point this property at a local server; without it, requests go to the public
        // endpoint.
        return System.getProperty("instagram.api", "https://i.instagram.com/api/v1/");
    }

    /** Base of the web pages (user search), from the setting instagram.web. */
    public static String webBase() {
        return System.getProperty("instagram.web", "https://www.instagram.com/");
    }

    /**
     * Logs in; on "ok" the session token and the account's pk are kept for the requests after it.
     */
    public LoginResult login(String username, String password) throws IOException {
        HttpURLConnection connection = open("accounts/login/");
        // Enabling output makes HttpURLConnection send a POST, with the form-encoded body written
        // next.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        out.close();
        // Reading the body completes the exchange, so the header fields scanned below are this
        // response's.
        LoginResult result = new Gson().fromJson(read(connection), LoginResult.class);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String cookie : header.getValue()) {
                if (cookie.startsWith("sessionid=")) {
                    // Keeps the cookie value up to the first ';', dropping attributes:
                    // "sessionid=abc; Path=/" gives "abc". The token is stored whatever the login
                    // status turns out to be.
                    SessionState.sessionToken = cookie.substring("sessionid=".length()).split(";")[0];
                }
            }
        }
        if ("ok".equals(result.getStatus())) {
            loggedInUserPk = result.getLogged_in_user().getPk();
        }
        return result;
    }

    /**
     * Loads the logged-in account's profile, followers, following, news inbox and blocked list.
     */
    public void loadAccount() throws IOException {
        profileResponse = get("users/" + loggedInUserPk + "/info/");
        // Both lists must be loaded before intersect runs, and mutualUsers is derived from them.
        followers = loadUsers("friendships/" + loggedInUserPk + "/followers/");
        following = loadUsers("friendships/" + loggedInUserPk + "/following/");
        mutualUsers = HomeActivity.intersect(followers, following);
        inbox = get("news/inbox/");
        directInbox = get("users/blocked_list/");
    }

    /**
     * Sends the request and answers the service's JSON as the request's result type.
     */
    @SuppressWarnings("unchecked")
    public <T> T sendRequest(InstagramRequest<T> request) throws IOException, IllegalAccessException, InstantiationException {
        String json = get(request.getPath());
        // A String result type gets the JSON untouched; any other type is parsed by Gson.
        if (request.getResultType() == String.class) {
            return (T) json;
        }
        return new Gson().fromJson(json, request.getResultType());
    }

    /**
     * Follows the pagination: the empty starting page has a null next_max_id, so the first request
     * carries no query. Each answer's next_max_id drives the next request, and the loop ends on a
     * page without one. Pages with next "x" then null make two requests: path, then path?max_id=x.
     */
    private ArrayList<UserSummary> loadUsers(String path) throws IOException {
        ArrayList<UserSummary> users = new ArrayList<>();
        UserPage page = new UserPage();
        do {
            page = new Gson().fromJson(get(path + (page.next_max_id == null ? "" : "?max_id=" + page.next_max_id)), UserPage.class);
            users.addAll(page.users);
        } while (page.next_max_id != null);
        for (UserSummary user : users) {
            usersByPk.put(user.getPk(), user);
        }
        return users;
    }

    /**
     * Field names match the JSON keys Gson fills.
     */
    private static class UserPage {
        List<UserSummary> users;
        String next_max_id;
    }

    private String get(String path) throws IOException {
        return read(open(path));
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiBase() + path).openConnection();
        // The login request itself goes without a cookie, because the token is only set once a
        // login response is read.
        if (SessionState.sessionToken != null) {
            connection.setRequestProperty("Cookie", "sessionid=" + SessionState.sessionToken);
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Error responses (400 and up) are read from the error stream, so a failed login's JSON
        // message still reaches Gson.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
