/*
 * Holds one page of posts as Gson reads it; passing next_max_id back as the request's maxId asks
 * for the following page.
 */
package app.user;

import java.util.List;

/**
 * One page of a feed; next_max_id is null on the last page.
 */
public class FeedResponse {
    public List<FeedItem> items;
    public String next_max_id;

    public List<FeedItem> getItems() {
        return items;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
