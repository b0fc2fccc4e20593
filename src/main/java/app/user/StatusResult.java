/*
 * Carries a status string and an optional message. The setter and the one-argument constructor
 * refuse a null status by throwing NullPointerException with "status" as its message.
 */
package app.user;

public class StatusResult {
    private String status;
    private String message;

    /**
     * Leaves status null, so getStatus can return null despite the checks elsewhere.
     */
    @SuppressWarnings("unused") public StatusResult() {
    }

    @SuppressWarnings("unused")
    public void setMessage(String message) {
        this.message = message;
    }

    @SuppressWarnings("unused")
    public void setStatus(String status) {
        if (status == null) {
            throw new NullPointerException("status");
        }
        this.status = status;
    }

    @Override
    public String toString() {
        return "StatusResult(super=" + super.toString() + ", status=" + this.getStatus() + ", message=" + this.getMessage() + ")";
    }

    @SuppressWarnings("WeakerAccess")
    public StatusResult(String status) {
        if (status == null) {
            throw new NullPointerException("status");
        }
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public String getMessage() {
        return this.message;
    }
}
