package ph.quasator.android.model.rbapi;

/**
 * The server's reply to an update or delete; the status is "ok" on success.
 */
public class RBUpdateResponse {

    private String status;

    public String getStatus() {
        return status;
    }
}
