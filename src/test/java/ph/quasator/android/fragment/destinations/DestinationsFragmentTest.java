/*
 * Robolectric tests for the destinations tab, run inside a signed-in MainActivity opened at tab 3.
 * Each test waits for the map's pins, which the map adds to mapView as TextViews showing their
 * markers' titles. The tests then check the set of pins and where they sit relative to each other,
 * that the refresh toolbar action swaps in a new fragment with reloaded data, and how the
 * guidebook link downloads, reopens and reports a missing network. The main and destinations
 * fields are set by openDestinations and read by both helpers, so it must run first.
 */
package ph.quasator.android.fragment.destinations;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.util.data.DataProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DestinationsFragmentTest extends AppTest {

    private MainActivity main;
    private DestinationsFragment destinations;

    /** Waits for the pins: the guidebook link shows once they are placed. */
    private void waitForPins() {
        // getView() is null until the fragment's view exists, so the null check has to come first
        // to avoid a NullPointerException while waiting.
        idleUntil(() -> destinations.getView() != null
                && destinations.getView().findViewById(R.id.tourGuideBookText).getVisibility() == View.VISIBLE);
    }

    private void openDestinations() {
        main = signIn(MainActivity.class);
        destinations = openTab(main, 3, DestinationsFragment.class);
        waitForPins();
    }

    /**
     * Finds the map child whose text equals the title, casting every child to TextView; a title
     * that no child shows fails the test with that title in the message.
     */
    private View pin(String title) {
        ViewGroup map = destinations.getView().findViewById(R.id.mapView);
        for (int i = 0; i < map.getChildCount(); i++) {
            if (((TextView) map.getChildAt(i)).getText().toString().equals(title)) return map.getChildAt(i);
        }
        throw new AssertionError("no pin " + title);
    }

    @Test
    public void eachDestinationIsPinnedWhereItIs() {
        openDestinations();

        assertEquals(Arrays.asList("Intramuros", "Rizal Park"),
                visibleTexts(destinations.getView().findViewById(R.id.mapView)));
        // Intramuros (14.5896 N, 120.9751 E) lies north-west of Rizal Park (14.5826 N, 120.9794 E).
        assertTrue(pin("Intramuros").getTranslationX() < pin("Rizal Park").getTranslationX());
        // The map's y grows southward, since the Web Mercator y falls as latitude rises, so the
        // northern pin has the smaller translationY.
        assertTrue(pin("Intramuros").getTranslationY() < pin("Rizal Park").getTranslationY());
    }

    @Test
    public void refreshLoadsThePinsAgain() {
        openDestinations();
        // Kept so the old fragment can be told apart from the one the refresh puts in
        // container_body.
        DestinationsFragment first = destinations;

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // Checked straight after the action, before any idling, so the loaded flag must be cleared
        // synchronously.
        assertFalse(DataProvider.getInstance().isDestinationsLoaded());
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) != first);
        // Re-pointing the field makes waitForPins and pin read the new fragment's view.
        destinations = (DestinationsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        waitForPins();
        assertTrue(DataProvider.getInstance().isDestinationsLoaded());
        assertEquals(Arrays.asList("Intramuros", "Rizal Park"),
                visibleTexts(destinations.getView().findViewById(R.id.mapView)));
    }

    @Test
    public void guidebookIsDownloadedOnceThenOpensFromDiskAndNeedsTheNetwork() throws Exception {
        openDestinations();
        View book = destinations.getView().findViewById(R.id.tourGuideBookText);
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "travelguide_book.pdf");
        String uri = "content://ph.quasator.android.provider/external_files/Documents/travelguide_book.pdf";

        book.performClick();
        // getNextStartedActivity then removes this intent, so the check after the second click
        // sees only that click's intent.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData().toString());
        // The downloaded file must be left at the path built above, and its text must hold the
        // guidebook marker.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("(Travel Guidebook)"));

        // The copy on disk opens at once, with no download.
        book.performClick();
        assertEquals(uri, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The copy is already on disk, yet the next click must still show the no-network toast.
        idleUntil(() -> !main.isConnected());
        book.performClick();
        assertEquals(main.getString(R.string.message_no_network), ShadowToast.getTextOfLatestToast());
    }
}
