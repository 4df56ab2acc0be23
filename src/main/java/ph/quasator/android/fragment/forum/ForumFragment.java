/*
 * Shows one exchange's subject, description and creation date and time above its comment list, and
 * lets the user post comments and delete their own. The exchange arrives through the fragment
 * arguments. Each user action goes to a ForumPresenter, which runs the request and calls back into
 * the ForumView methods here; these switch between the progress bar, the list, and the empty or
 * error text. A successful load rebuilds the adapter from the comment list held by DataProvider,
 * not from data passed in the callback. A long-press stores the chosen comment in a field that the
 * delete dialog's buttons read and then clear.
 */
package ph.quasator.android.fragment.forum;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;

import ph.quasator.android.R;
import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.adapter.ForumAdapter;
import ph.quasator.android.model.UserComment;
import ph.quasator.android.model.UserExchange;
import ph.quasator.android.model.UserProfile;
import ph.quasator.android.util.Constants;
import ph.quasator.android.util.data.DataProvider;
import ph.quasator.android.util.data.StringHelper;

public class ForumFragment extends Fragment implements ForumView, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * Set as the subject text's transition name, so a shared-element transition can match that
     * view by this key.
     */
    public static final String VIEW_NAME_TITLE = "detail:header:title";

    private ForumPresenter presenter;
    private BaseActivity parent;

    private ListView commentListView;
    private TextView createdDateText;
    private TextView createdTimeText;
    private TextView subjectText;
    private TextView descriptionText;
    private TextView emptyText;

    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText commentText;

    private ForumAdapter adapter;
    /**
     * Stays null when the arguments carry no exchange; onCreateView then hides the details and
     * loads no comments.
     */
    private UserExchange exchange;
    /**
     * The comment picked by the last long-press, kept so the delete dialog's buttons know which
     * one to act on; either button clears it.
     */
    private UserComment comment;

    /**
     * The exchange goes into the arguments Bundle, which the framework keeps when it re-creates
     * the fragment, so onCreate can always read it back from there.
     */
    public static ForumFragment newInstance(UserExchange exchange) {
        ForumFragment fragment = new ForumFragment();
        Bundle args = new Bundle();
        args.putParcelable(Constants.BUNDLE_USER_EXCHANGE, exchange);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            exchange = getArguments().getParcelable(Constants.BUNDLE_USER_EXCHANGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation builds a fresh presenter, and with it a fresh worker, bound to this
        // fragment before any listener that may use it is set.
        View rootView = inflater.inflate(R.layout.fragment_forum, container, false);

        // initialize presenter
        presenter = new ForumPresenterImpl(this);

        // initialize parent activity
        parent = ((BaseActivity) getActivity());
        parent.isConnected();

        // initialize texts
        createdDateText = rootView.findViewById(R.id.createdDateText);
        createdTimeText = rootView.findViewById(R.id.createdTimeText);
        subjectText = rootView.findViewById(R.id.subjectText);
        descriptionText = rootView.findViewById(R.id.descriptionText);

        // initialize components
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        commentListView = rootView.findViewById(R.id.commentListView);
        commentText = rootView.findViewById(R.id.commentText);
        emptyText = rootView.findViewById(R.id.emptyText);
        progressBar = rootView.findViewById(R.id.progressBar);
        RelativeLayout detailsLayout = rootView.findViewById(R.id.detailsLayout);
        ImageButton sendButton = rootView.findViewById(R.id.sendButton);
        TextView nullText = rootView.findViewById(R.id.nullText);

        // set transitions during shared elements
        ViewCompat.setTransitionName(subjectText, VIEW_NAME_TITLE);

        // set components
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_light);

        // add listeners
        commentListView.setOnItemLongClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        sendButton.setOnClickListener(this);

        // load data
        if (exchange != null) {
            // Comments load only when an exchange was given; otherwise nullText is shown in place
            // of the details.
            detailsLayout.setVisibility(View.VISIBLE);
            nullText.setVisibility(View.GONE);
            initTexts(exchange);
            loadComments();
        } else {
            detailsLayout.setVisibility(View.GONE);
            nullText.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Date and time both come from the same createdAt value, parsed separately, so if one format
     * fails only that field shows "-" while the other can still show.
     */
    private void initTexts(UserExchange exchange) {

        String date = "-";
        try {
            date = StringHelper.formatMeetingDate(exchange.getCreatedAt());
        } catch (ParseException e) {
            // set default
        }

        String time = "-";
        try {
            time = StringHelper.formatMeetingTime(exchange.getCreatedAt());
        } catch (ParseException e) {
            // set default
        }

        createdDateText.setText(date);
        createdTimeText.setText(time);

        subjectText.setText(exchange.getSubject());
        descriptionText.setText(exchange.getDescription());
    }


    @Override
    public void loadDataStarted() {
        showProgress();
    }

    /**
     * Builds a new adapter on every successful load rather than updating the old one; any
     * exception in these steps is swallowed.
     */
    @Override
    public void loadDataSuccessful() {
        try {
            hideProgress();

            adapter = new ForumAdapter(DataProvider.getInstance().getUserCommentList());
            commentListView.setAdapter(adapter);
            // Selecting count - 1 brings the last row into view; with 12 comments, for example, it
            // selects position 11.
            commentListView.setSelection(adapter.getCount() - 1);

            // Emptiness picks the state: no comments shows the empty text in place of the list,
            // otherwise the list is shown.
            if (adapter.isEmpty()) {
                showEmpty();
            } else {
                showList();
            }
        } catch (Exception e) {
            // hide errors
        }
    }

    @Override
    public void loadDataFailed() {
        // Shows the error text in place of the list and also a toast-style message through the
        // parent activity.
        try {
            hideProgress();
            showError();

            parent.showMessage(getString(R.string.message_load_data_failed));
        } catch (Exception e) {
            // hide errors
        }
    }

    /**
     * The presenter calls this before it either logs in again or reports failure, so the progress
     * bar does not stay up meanwhile.
     */
    @Override
    public void sessionExpired() {
        // wait for credentials data to refresh before proceeding
        hideProgress();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sendButton:
                // A comment of spaces alone is not sent.
                if (commentText.getText().toString().trim().length() > 0) {
                    if (parent.isConnected()) {
                        parent.showMessage(getString(R.string.message_adding_comment));

                        // The sent text is trimmed, so "  hello " is posted as "hello"; a text of
                        // spaces alone never reaches here.
                        String message = commentText.getText().toString();
                        message = message.trim();

                        // The input is cleared once the add succeeds, so a failed one keeps it.
                        presenter.addComment(exchange.getId(), message);

                        // hide keyboard
                        InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard hides as soon as the request starts, without waiting for
                        // its result.
                        input.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                    } else {
                        parent.showMessage(getString(R.string.message_no_network));
                    }
                }
                break;
        }
    }

    /**
     * Only the comment's author, matched by createdBy against the profile's contactOwner, gets the
     * delete dialog; other long-presses do nothing visible. Returning false leaves the long-press
     * unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in the field because dialogProceed reads its id later, after the user confirms.
        comment = (UserComment) adapter.getItem(position);

        UserProfile userProfile = DataProvider.getInstance().getUserProfile();

        if (comment.getCreatedBy().equals(userProfile.getContactOwner())) {
            showDeleteCommentDialog();
        }

        return false;
    }

    /**
     * The swipe spinner runs for a fixed second and is turned off before the load starts; the
     * load's own progress then shows through progressBar via loadDataStarted.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // The Handler is created on the UI thread that delivers onRefresh, so the delayed run
        // touches the views on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the screen within the second.
                if (!isAdded()) return;
                swipeRefreshLayout.setRefreshing(false);

                if (parent.isConnected()) {
                    loadComments();
                } else {
                    parent.showMessage(getResources().getString(R.string.message_no_network));
                }
            }
        }, 1000);
    }

    /**
     * Also called by the presenter after a fresh login, to retry the load that found the session
     * expired.
     */
    @Override
    public void loadComments() {
        presenter.loadComments(exchange.getId());
    }

    /**
     * Reloads the list so the newly added comment appears.
     */
    @Override
    public void commentAdded() {
        commentText.setText("");
        loadComments();
    }

    @Override
    public void addCommentFailed() {
        parent.showMessage(getString(R.string.message_add_comment_failed));
    }

    /**
     * The reload starts before the message shows; the message does not wait for the reload's
     * result.
     */
    @Override
    public void commentDeleted() {
        loadComments();
        parent.showMessage(getString(R.string.message_comment_deleted));
    }

    @Override
    public void deleteCommentFailed() {
        parent.showMessage(getString(R.string.message_delete_comment_failed));
    }

    /**
     * Dismisses the dialog and forgets the long-pressed comment without any request.
     */
    private final DialogInterface.OnClickListener dialogCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            comment = null;
        }
    };

    /**
     * Sends the delete for the stored comment and clears the field; AlertDialog buttons close the
     * dialog on their own.
     */
    private final DialogInterface.OnClickListener dialogProceed = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            presenter.deleteComment(comment.getId());
            comment = null;
        }
    };

    @Override
    public void showDeleteCommentDialog() {
        try {

            String message = getResources().getString(R.string.message_delete_comment_confirmation);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The positive button carries the cancel action and the negative button the delete
            // action, as wired to dialogCancel and dialogProceed.
            builder.setMessage(message)
                    .setPositiveButton(R.string.label_delete_comment_cancel, dialogCancel)
                    .setNegativeButton(R.string.label_delete_comment_proceed, dialogProceed);

            AlertDialog alert = builder.create();
            alert.show();

            // The message view exists only after show() has built the dialog's content, so it is
            // styled after showing.
            TextView messageView = alert.findViewById(android.R.id.message);
            messageView.setTextSize(15f);
            messageView.setGravity(Gravity.CENTER);

        } catch (Exception e) {
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Same layout switch as showError, differing only in the text shown.
     */
    @Override
    public void showEmpty() {
        try {
            emptyText.setText(getString(R.string.message_forum_no_data));
            emptyText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            commentListView.setVisibility(View.GONE);
        } catch (Exception e) {
            // hide errors
        }
    }

    @Override
    public void showError() {
        try {
            emptyText.setText(getString(R.string.message_load_data_failed));
            emptyText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            commentListView.setVisibility(View.GONE);
        } catch (Exception e) {
            // hide errors
        }
    }

    /**
     * Reverses showEmpty and showError: hides the text and shows the list with its swipe layout.
     */
    @Override
    public void showList() {
        try {
            emptyText.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // hide errors
        }
    }
}
