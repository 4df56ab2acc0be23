/*
 * Checks the forum screen reached from the exchanges tab. An exchange opens with its subject,
 * description, creation date and time, and its comments oldest first. Your own comment is trimmed
 * and appended, then removed after a confirmation. An empty comment and a long-press on another
 * user's comment do nothing. Closing within a second of an offline refresh must not crash.
 * openForum builds each screen, messages reads the comment list, and SEEDED_701 is the expected
 * list in List.toString form.
 */
package ph.quasator.android.activity.forum;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.fragment.exchange.ExchangeFragment;
import ph.quasator.android.fragment.forum.ForumFragment;
import ph.quasator.android.model.UserComment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ForumActivityTest extends AppTest {

    /**
     * Matches List.toString output: the messages in order, joined by ", " inside brackets.
     */
    private static final String SEEDED_701 = "[Single window systems help a lot., "
            + "Agreed, and shared data standards too., Will the slides be shared afterwards?]";

    @Test
    public void exchangeOpensWithItsHeaderAndCommentsOldestFirst() {
        ForumActivity forum = openForum("Trade facilitation ideas");

        assertEquals("Trade facilitation ideas", text(forum, R.id.subjectText));
        assertEquals("Share what works at your borders.", text(forum, R.id.descriptionText));
        // Date and time are shown in separate views, each in its own format.
        assertEquals("10 Nov 2025", text(forum, R.id.createdDateText));
        assertEquals("12:30", text(forum, R.id.createdTimeText));
        assertEquals(SEEDED_701, messages(forum).toString());
    }

    @Test
    public void ownCommentIsPostedThenDeletedAfterConfirmation() {
        ForumActivity forum = openForum("Trade facilitation ideas");
        ListView list = forum.findViewById(R.id.commentListView);

        ((EditText) forum.findViewById(R.id.commentText)).setText("  See you at the clinic.  ");
        forum.findViewById(R.id.sendButton).performClick();
        // The adding toast appears at once, before the comment list updates.
        assertEquals(forum.getString(R.string.message_adding_comment), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> messages(forum).size() == 4);
        // The new comment is the fourth and last entry, trimmed.
        assertEquals("See you at the clinic.", messages(forum).get(3));

        // Position 3 is the user's own comment, so a long-press asks for confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(forum.getString(R.string.message_delete_comment_confirmation),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> messages(forum).size() == 3);
        // After deletion the list matches the seeded comments exactly.
        assertEquals(SEEDED_701, messages(forum).toString());
        assertEquals(forum.getString(R.string.message_comment_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCommentSendsNothingAndOthersCommentsCannotBeDeleted() {
        ForumActivity forum = openForum("Trade facilitation ideas");
        ListView list = forum.findViewById(R.id.commentListView);
        // Resetting both records means any dialog or toast seen later came from this test's
        // actions.
        ShadowDialog.reset();
        ShadowToast.reset();

        forum.findViewById(R.id.sendButton).performClick();
        // Position 1 is another user's comment, which the long-press must ignore.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        idleUntil(() -> true);

        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SEEDED_701, messages(forum).toString());
    }

    @Test
    public void closingWithinASecondOfAnOfflinePullIsNoCrash() {
        ForumActivity forum = openForum("Travel tips for the city");
        // Passes close(forum) as the leaving step; the test passes if nothing throws.
        refreshOfflineThenLeave(forum, (ForumFragment) forum.getSupportFragmentManager().findFragmentById(R.id.container_body), () -> close(forum));
    }

    /** Signs in, opens the exchanges tab and taps the exchange with this subject. */
    private static ForumActivity openForum(String subject) {
        MainActivity main = signIn(MainActivity.class);
        ExchangeFragment fragment = openTab(main, 4, ExchangeFragment.class);
        ListView exchanges = fragment.getView().findViewById(R.id.exchangeListView);
        idleUntil(() -> exchanges.getAdapter() != null);
        // The subject must be one of these three, listed in the order the exchange list shows
        // them.
        int position = asList("Digital customs questions", "Trade facilitation ideas", "Travel tips for the city").indexOf(subject);
        // The row view is built and passed along so that the click carries a real view.
        exchanges.performItemClick(exchanges.getAdapter().getView(position, null, exchanges), position, position);

        ForumActivity forum = startNext(ForumActivity.class);
        connect(forum);
        ListView list = forum.findViewById(R.id.commentListView);
        // A set adapter means the comments have loaded.
        idleUntil(() -> list.getAdapter() != null);
        return forum;
    }

    private static List<String> messages(ForumActivity forum) {
        ListView list = forum.findViewById(R.id.commentListView);
        List<String> messages = new ArrayList<>();
        // A missing adapter gives an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            messages.add(((UserComment) list.getAdapter().getItem(i)).getMessage());
        }
        return messages;
    }

    private static String text(ForumActivity forum, int id) {
        return ((TextView) forum.findViewById(id)).getText().toString();
    }
}
