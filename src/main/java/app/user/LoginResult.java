/*
 * Adds the signed-in user's LoggedUser to a StatusResult; printing a result calls
 * LoggedUser.toString, which also writes that user to the debug log.
 */
package app.user;

public class LoginResult extends StatusResult {
    private LoggedUser logged_in_user;

    @SuppressWarnings({"unused", "WeakerAccess"})  public LoginResult() {
    }

    @SuppressWarnings("unused")
    public void setLogged_in_user(LoggedUser logged_in_user) {
        this.logged_in_user = logged_in_user;
    }

    @Override
    public String toString() {
        return "LoginResult(super=" + super.toString() + ", logged_in_user=" + this.getLogged_in_user() + ")";
    }

    public LoggedUser getLogged_in_user() {
        return this.logged_in_user;
    }
}
