package instagram.api;

import app.user.FeedResponse;

/**
 * A page of the posts the logged-in account liked.
 */
public class UserFeedRequest extends InstagramRequest<FeedResponse> {
    private final String maxId;

    public UserFeedRequest(long userPk, String maxId, long minTimestamp) {
        super(FeedResponse.class);
        this.maxId = maxId;
    }

    @Override
    public String getPath() {
        return "feed/liked/" + pageQuery(maxId);
    }
}
