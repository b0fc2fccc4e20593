package instagram;

/**
 * The session of the logged-in account.
 */
public class SessionState {
    /** The token the login answered with; InstagramClient sends it with every request. */
    public static String sessionToken;
}
