package ph.quasator.android.model.rbapi;

/**
 * The server's login reply. Other calls answer with the same status and message when the
 * session has expired.
 */
public class RBLoginResponse {

    private String sessionId;
    private String status;
    private String message;

    public String getSessionId() {
        return sessionId;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
