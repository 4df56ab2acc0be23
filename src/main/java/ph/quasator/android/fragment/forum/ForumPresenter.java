/*
 * Contract between forum view and worker: request methods the fragment calls, and on-callbacks the
 * worker reports results through.
 */
package ph.quasator.android.fragment.forum;

import ph.quasator.android.util.listener.LoadDataListener;

public interface ForumPresenter extends LoadDataListener {

    void loadComments(String id);

    void addComment(String id, String comment);

    void onCommentAdded();

    void onAddCommentFailed();

    void deleteComment(String id);

    void onCommentDeleted();

    void onDeleteCommentFailed();
}
