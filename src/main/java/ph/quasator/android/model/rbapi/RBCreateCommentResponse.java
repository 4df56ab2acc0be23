package ph.quasator.android.model.rbapi;

/**
 * The server's reply to a new comment: the id of the created record.
 */
public class RBCreateCommentResponse {

    private String id;

    public String getId() {
        return id;
    }
}
