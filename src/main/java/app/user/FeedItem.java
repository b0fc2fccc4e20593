/*
 * Holds one post as Gson reads it from a feed page: its code, like and comment counts, top likers,
 * author, and the raw carousel and image version data. Field names match the JSON keys, so
 * renaming one stops Gson filling it. imageUrl is the only value set after parsing, through
 * setImageUrl.
 */
package app.user;

import java.util.List;
import java.util.Map;

/**
 * One post of a feed answer. imageUrl is not in the answer: the screens set it from the carousel
 * or the image versions.
 */
public class FeedItem {
    public String code;
    public int like_count;
    public int comment_count;
    public List<String> top_likers;
    /**
     * Typed as Object, so each element stays in Gson's generic map and list form, and readers must
     * cast it.
     */
    public List<Object> carousel_media;
    public Map<String, Object> image_versions2;
    public UserInfo user;
    public String imageUrl;

    public String getCode() {
        return code;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public List<String> getTop_likers() {
        return top_likers;
    }

    public List<Object> getCarousel_media() {
        return carousel_media;
    }

    public Map<String, Object> getImage_versions2() {
        return image_versions2;
    }

    public UserInfo getUser() {
        return user;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
