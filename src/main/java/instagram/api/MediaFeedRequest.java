/*
 * Requests the fixed path feed/popular/, read as a FeedResponse; the constructor drops userPk,
 * username and minTimestamp.
 */
package instagram.api;

import app.user.FeedResponse;

/**
 * The popular posts, most liked first.
 */
public class MediaFeedRequest extends InstagramRequest<FeedResponse> {
    public MediaFeedRequest(long userPk, String username, long minTimestamp) {
        super(FeedResponse.class);
    }

    @Override
    public String getPath() {
        return "feed/popular/";
    }
}
