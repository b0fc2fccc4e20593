/*
 * Holds a visitor or admirer with profile picture data, time and relation flags, all set through
 * setters after construction. Sorting a list of them with Collections.sort or a sorted collection
 * orders them by timestamp alone.
 */
package app.user;

import java.util.Date;

/**
 * One visitor or admirer read from a news inbox story. Entries sort by timestamp, oldest first.
 */
public class UserEntry implements Comparable<UserEntry> {
    public String username;
    public long pk;
    public String profile_pic_url;
    public long profile_pic_id;
    public long timestamp;
    /**
     * Set separately from timestamp; nothing here keeps the two in step, and compareTo reads only
     * timestamp.
     */
    public Date dateTime;
    public boolean following;
    public boolean likes;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public void setProfile_pic_id(long profile_pic_id) {
        this.profile_pic_id = profile_pic_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setLikes(boolean likes) {
        this.likes = likes;
    }

    @Override
    public int compareTo(UserEntry other) {
        // Compares explicitly instead of returning a difference, so timestamps far apart cannot
        // overflow an int: 5 against 9 gives -1, equal values give 0.
        return timestamp < other.timestamp ? -1 : (timestamp == other.timestamp ? 0 : 1);
    }
}
