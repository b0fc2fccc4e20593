/*
 * Holds one account's username, full name, profile picture URL and numeric pk, serialised by Gson
 * into the "blocking" list. The pk is the only field used when entries are compared or removed.
 */
package talsalio;

public class UserEntry {
    public String username;
    public String fullName;
    public String profilePicUrl;
    /**
     * Defaults to 0 when it is not set or is absent from the stored JSON.
     */
    public long pk;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }
}
