/*
 * Holds the short form of an account: its id pk, name, picture data and flags, plus a Date and a
 * preformatted date string. Identity rests on pk alone, because equals, equal and hashCode look
 * only at pk. So two summaries with the same pk but different names or dates count as duplicates
 * in a set or as the same map key. toString prints the profile fields but neither date field.
 */
package app.user;

import android.os.Build;

import java.util.Date;
import java.util.Objects;

public class UserSummary {
    public boolean is_verified;
    public String profile_pic_id;
    public boolean is_favorite;
    public boolean is_private;
    public String username;
    public long pk;
    public String profile_pic_url;
    public boolean has_anonymous_profile_picture;
    public String full_name;
    /**
     * datetime and dateString are set separately and nothing keeps them in step; both stay null
     * until set.
     */
    public Date datetime;
    public String dateString;

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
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

    public void set_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void set_private(boolean is_private) {
        this.is_private = is_private;
    }

    public void set_verified(boolean is_verified) {
        this.is_verified = is_verified;
    }

    public String toString() {
        return "UserSummary(super=" + super.toString() + ", is_verified=" + this.is_verified() + ", profile_pic_id=" + this.getProfile_pic_id() + ", is_favorite=" + this.is_favorite() + ", is_private=" + this.is_private() + ", username=" + this.getUsername() + ", pk=" + this.getPk() + ", profile_pic_url=" + this.getProfile_pic_url() + ", has_anonymous_profile_picture=" + this.isHas_anonymous_profile_picture() + ", full_name=" + this.getFull_name() + ")";
    }

    public boolean is_verified() {
        return this.is_verified;
    }

    public String getProfile_pic_id() {
        return this.profile_pic_id;
    }

    public boolean is_favorite() {
        return this.is_favorite;
    }

    public boolean is_private() {
        return this.is_private;
    }

    public String getUsername() {
        return this.username;
    }

    public long getPk() {
        return this.pk;
    }

    public String getProfile_pic_url() {
        return this.profile_pic_url;
    }

    public boolean isHas_anonymous_profile_picture() {
        return this.has_anonymous_profile_picture;
    }

    public String getFull_name() {
        return this.full_name;
    }

    // Objects.hash is only available from KitKat on; older devices fall back to a constant.
    public int hashCode() {
        // Objects.hash wraps pk in a one-element array, so the result is 31 plus the Long hash of
        // pk; for pk 5 that gives 31 + 5 = 36. Equal pk values always hash the same on every
        // version, which keeps hashCode consistent with equals.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.hash(pk) : 0;
    }

    @Override
    public boolean equals(Object o) {
        // Checks for the same object first, then the type. instanceof also rejects null, so the
        // cast below cannot fail.
        if (o == this) {
            return true;
        } else if (!(o instanceof UserSummary)) {
            return false;
        }

        return this.pk == ((UserSummary) o).getPk();
    }

    /**
     * Answers the same as equals, without the same-object shortcut. It does not override
     * Object.equals, so collections never call it.
     */
    public boolean equal(Object o) {
        if (o instanceof UserSummary) {
            UserSummary other = (UserSummary) o;
            return this.getPk() == other.getPk();
        } else
            return false;
    }

    /**
     * pk starts at 0, so summaries whose pk was never set are all equal to one another.
     */
    public UserSummary() {
    }
}
