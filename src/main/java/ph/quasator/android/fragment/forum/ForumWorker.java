/*
 * Starts the requests that load, add and delete forum comments.
 */
package ph.quasator.android.fragment.forum;

public interface ForumWorker {

    void loadDataComments(String id);

    void addComment(String id, String comment);

    void deleteComment(String id);
}
