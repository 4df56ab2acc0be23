/*
 * Screen operations the presenter drives: progress, list, empty and error states, comment results,
 * and loadComments, which it calls to retry after login.
 */
package ph.quasator.android.fragment.forum;

import ph.quasator.android.util.listener.LoadDataEvents;

public interface ForumView extends LoadDataEvents {

    void showProgress();

    void hideProgress();

    void showList();

    void showEmpty();

    void showError();

    void loadComments();

    void commentAdded();

    void addCommentFailed();

    void commentDeleted();

    void deleteCommentFailed();

    void showDeleteCommentDialog();
}
