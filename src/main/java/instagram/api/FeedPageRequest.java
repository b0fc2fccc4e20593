package instagram.api;

import app.user.FeedResponse;

/**
 * A page of the posts of user userPk, newest first.
 */
public class FeedPageRequest extends InstagramRequest<FeedResponse> {
    private final long userPk;
    private final String maxId;

    public FeedPageRequest(long userPk, String maxId, long minTimestamp) {
        super(FeedResponse.class);
        this.userPk = userPk;
        this.maxId = maxId;
    }

    @Override
    public String getPath() {
        return "feed/user/" + userPk + "/" + pageQuery(maxId);
    }
}
