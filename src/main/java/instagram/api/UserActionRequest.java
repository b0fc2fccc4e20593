package instagram.api;

/**
 * A user's info as the service's JSON: by username, or by pk when username is null.
 */
public class UserActionRequest extends InstagramRequest<String> {
    private final long pk;
    private final String username;

    public UserActionRequest(long pk, String username) {
        super(String.class);
        this.pk = pk;
        this.username = username;
    }

    @Override
    public String getPath() {
        return username != null ? "users/" + username + "/usernameinfo/" : "users/" + pk + "/info/";
    }
}
