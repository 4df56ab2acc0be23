/*
 * Checks the handbook drawer entry. The first open downloads the PDF into the app's external
 * documents folder and starts a view intent through the app's provider authority. A second open
 * reuses the file already on disk. Without that file, an expired session ends in the failure
 * toast.
 */
package ph.quasator.android.activity;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Clicks drawer position 0 through the list's Robolectric shadow.
     */
    private static void openHandbook(MainActivity main) {
        // The drawer's list takes the id of its fragment tag
        shadowOf((ListView) main.findViewById(R.id.fragment_navigation_drawer)).performItemClick(0);
    }

    @Test
    public void handbookDownloadsOnceThenOpens() {
        MainActivity main = signIn(MainActivity.class);
        openHandbook(main);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("ph.quasator.android.provider", view.getData().getAuthority());
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                "delegate_handbook_update_2.pdf");
        // A non-empty file shows that the download actually wrote data.
        assertTrue(file.length() > 0);

        // A second download would fail now; the file on disk opens at once
        server.expireSessions();
        openHandbook(main);
        // No wait is needed here: the second open starts the viewer immediately, with the same URI
        // as before.
        assertEquals(view.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void failedHandbookDownloadSaysSo() {
        MainActivity main = signIn(MainActivity.class);
        // Expiring the session before any download exists makes the first download fail.
        server.expireSessions();
        openHandbook(main);
        idleUntil(() -> main.getString(R.string.message_failed_to_download_handbook).equals(ShadowToast.getTextOfLatestToast()));
    }
}
