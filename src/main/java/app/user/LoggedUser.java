/*
 * Holds the signed-in account's profile fields plus a password and follower/following counts, each
 * with an accessor. The whole object round-trips through JSON with Gson. serialize writes every
 * field, including pass and both counts, and create rebuilds an instance from that text, so
 * renaming a field stops older text from filling it. toString prints the profile fields only,
 * leaving out pass and the counts, and writes that text to the debug log each time it runs.
 */
package app.user;

import android.util.Log;

import com.google.gson.Gson;

public class LoggedUser {
    public String profile_pic_url;
    public boolean allow_contacts_sync;
    public String username;
    public String full_name;
    public boolean is_private;
    public String profile_pic_id;
    public long pk;
    public boolean is_verified;
    public boolean has_anonymous_profile_picture;
    /**
     * No other member here reads or changes it. serialize includes it in its JSON, while toString
     * leaves it out.
     */
    public String pass;
    /**
     * Both counts default to 0. They survive serialize and create but are not printed by toString.
     */
    public int followerCount,followingCount;

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    /**
     * isIs_private/setIs_private and is_private/set_private all touch the same is_private field,
     * so either pair gives the same result.
     */
    public boolean isIs_private() {
        return is_private;
    }

    public void setIs_private(boolean is_private) {
        this.is_private = is_private;
    }

    public void setAllow_contacts_sync(boolean allow_contacts_sync) {
        this.allow_contacts_sync = allow_contacts_sync;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setHas_anonymous_profile_picture(boolean has_anonymous_profile_picture) {
        this.has_anonymous_profile_picture = has_anonymous_profile_picture;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setProfile_pic_id(String profile_pic_id) {
        this.profile_pic_id = profile_pic_id;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set_private(boolean is_private) {
        this.is_private = is_private;
    }

    public void set_verified(boolean is_verified) {
        this.is_verified = is_verified;
    }

    public String toString() {
        // Every call, including the implicit one from string concatenation, sends this text to the
        // debug log under the tag Login data before returning it.
        Log.d("Login data", "LoggedUser(super=" + super.toString() + ", profile_pic_url=" + this.getProfile_pic_url() + ", allow_contacts_sync=" + this.isAllow_contacts_sync() + ", username=" + this.getUsername() + ", full_name=" + this.getFull_name() + ", is_private=" + this.is_private() + ", profile_pic_id=" + this.getProfile_pic_id() + ", pk=" + this.getPk() + ", is_verified=" + this.is_verified() + ", has_anonymous_profile_picture=" + this.isHas_anonymous_profile_picture() + ")");
        // super.toString is Object's class-name-and-hash form, so two users with identical fields
        // still print differently.
        return "LoggedUser(super=" + super.toString() + ", profile_pic_url=" + this.getProfile_pic_url() + ", allow_contacts_sync=" + this.isAllow_contacts_sync() + ", username=" + this.getUsername() + ", full_name=" + this.getFull_name() + ", is_private=" + this.is_private() + ", profile_pic_id=" + this.getProfile_pic_id() + ", pk=" + this.getPk() + ", is_verified=" + this.is_verified() + ", has_anonymous_profile_picture=" + this.isHas_anonymous_profile_picture() + ")";
    }

    public String getProfile_pic_url() {
        return this.profile_pic_url;
    }

    public boolean isAllow_contacts_sync() {
        return this.allow_contacts_sync;
    }

    public String getUsername() {
        return this.username;
    }

    public String getFull_name() {
        return this.full_name;
    }

    public boolean is_private() {
        return this.is_private;
    }

    public String getProfile_pic_id() {
        return this.profile_pic_id;
    }

    public long getPk() {
        return this.pk;
    }

    public boolean is_verified() {
        return this.is_verified;
    }

    public boolean isHas_anonymous_profile_picture() {
        return this.has_anonymous_profile_picture;
    }

    public LoggedUser() {
    }
    public String serialize()
    {
        // Makes a new Gson per call. It writes every non-transient field by reflection, so pass
        // appears in the output exactly as stored.
        return new Gson().toJson(this);
    }
    public static LoggedUser create(String x)
    {
        // Gson fills fields by reflection and never calls the setters. Keys missing from x leave
        // fields at null, false or 0, and a null x returns null rather than an instance.
        return new Gson().fromJson(x, LoggedUser.class);
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPass() {
        return pass;
    }
}
