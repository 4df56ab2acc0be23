/*
 * Tests the resource screens: a summary of file categories with counts, a dialog that lists one
 * category's files, and what tapping a file starts. openResources clicks the resources button on
 * an event or meeting screen and takes the ResourcesSummaryActivity it starts. openCategory taps a
 * category and waits until the dialog list of the "resources" fragment is fully drawn. nextStarted
 * removes the intent it returns, so each call sees the next start.
 */
package ph.quasator.android.activity.resources;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.meetingdetails.MeetingDetailsActivity;
import ph.quasator.android.fragment.resource.ResourceFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResourcesSummaryActivityTest extends AppTest {

    private static ResourcesSummaryActivity openResources(Activity screen) {
        screen.findViewById(R.id.resourcesButton).performClick();
        // Peeks rather than takes, so the intent stays queued for startNext.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startNext(ResourcesSummaryActivity.class);
    }

    /** Taps a category and returns the file list of the dialog it opens, once loaded. */
    private static ListView openCategory(ResourcesSummaryActivity summary, String category) {
        ListView categories = (ListView) summary.findViewById(R.id.resourcesSummaryListView);
        shadowOf(categories).clickFirstItemContainingText(category);
        idleUntil(() -> summary.getSupportFragmentManager().findFragmentByTag("resources") != null);
        ResourceFragment fragment = (ResourceFragment) summary.getSupportFragmentManager().findFragmentByTag("resources");
        ListView files = (ListView) fragment.getDialog().findViewById(R.id.resourcesListView);
        // Waits for a child view for every adapter item as well as the adapter, because the tests
        // read visible row texts, and a bound adapter may not have laid out its rows yet.
        idleUntil(() -> files.getAdapter() != null && files.getChildCount() == files.getAdapter().getCount());
        return files;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eventResourcesListCategoriesAndAFileDownloadsOnceThenOpens() throws Exception {
        ResourcesSummaryActivity summary = openResources(openEvent("Leaders Summit"));
        ListView categories = (ListView) summary.findViewById(R.id.resourcesSummaryListView);
        // Two category rows are expected: Document with count 2 and Image with count 1;
        // containsAll allows other texts in each row, and each row must have an icon.
        idleUntil(() -> categories.getChildCount() == 2);
        assertTrue(visibleTexts(categories.getChildAt(0)).containsAll(Arrays.asList("Document", "2")));
        assertTrue(visibleTexts(categories.getChildAt(1)).containsAll(Arrays.asList("Image", "1")));
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) categories.getChildAt(i).findViewById(R.id.resourcesImage)).getDrawable());
        }

        ListView files = openCategory(summary, "Document");
        assertTrue(visibleTexts(files).contains("Summit Agenda"));
        assertTrue(visibleTexts(files).contains("Programme Notes"));
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "summit_agenda.pdf");
        // The file must not exist before the tap, so if it exists afterwards the tap downloaded it
        // into the app's external documents folder.
        assertFalse(file.exists());

        shadowOf(files).clickFirstItemContainingText("Summit Agenda");
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a content URI under the app's provider authority, not a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("ph.quasator.android.provider", view.getData().getAuthority());
        // The saved bytes are read as ISO-8859-1, which maps each byte to one char, and they must
        // start with the PDF header.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));

        // Already on disk: opens at once, with no download to wait for
        shadowOf(files).clickFirstItemContainingText("Summit Agenda");
        // A second tap must start the same URI with no idling, so the file already on disk is
        // opened directly.
        assertEquals(view.getData(), nextStarted().getData());
    }

    @Test
    public void youtubeLinkOpensTheYoutubeAppOrElseTheWebAddress() {
        MeetingDetailsActivity details = openMeeting("Leaders Summit", "Opening Plenary");
        ListView files = openCategory(openResources(details), "Video");

        shadowOf(files).clickFirstItemContainingText("Opening Address");
        // The first tap starts a vnd.youtube URI built from the video id.
        assertEquals(Uri.parse("vnd.youtube:stubvideo01"), nextStarted().getData());

        // With no app for vnd.youtube, the browser gets the web address
        String web = "https://www.youtube.com/watch?v=stubvideo01";
        // Registers a browser only for the web address. Once checkActivities(true) makes
        // unresolved starts fail, the vnd.youtube intent finds no handler, and the tap must fall
        // back to the web URI.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(files).clickFirstItemContainingText("Opening Address");
        assertEquals(Uri.parse(web), nextStarted().getData());
    }
}
