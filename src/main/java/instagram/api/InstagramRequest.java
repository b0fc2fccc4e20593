package instagram.api;

/**
 * A call of the private API: its path relative to the API base, and the type its JSON answer is
 * read as (String keeps the JSON as it is).
 */
public abstract class InstagramRequest<T> {
    private final Class<T> resultType;

    protected InstagramRequest(Class<T> resultType) {
        this.resultType = resultType;
    }

    public abstract String getPath();

    public Class<T> getResultType() {
        return resultType;
    }

    /** The first page is asked with "null" or "none" as maxId. */
    static String pageQuery(String maxId) {
        return "null".equals(maxId) || "none".equals(maxId) ? "" : "?max_id=" + maxId;
    }
}
