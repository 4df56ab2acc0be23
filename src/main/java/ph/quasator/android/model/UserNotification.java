package ph.quasator.android.model;

/**
 * A broadcast message, loaded from the server or received by push.
 */
public class UserNotification {

    private String id;
    private String message;
    private String createdAt;

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
