/*
 * Checks destination detail screens opened from the map tab. ShadowFileImageDecoder is installed
 * through Config so that header images load from files. One destination's details are HTML shown
 * in a WebView, and another's are plain text in a TextView. Reopening the first destination must
 * reuse its cached header file in the pictures folder, which is proven by a modification time that
 * stays as set.
 */
package ph.quasator.android.activity.destinationdetails;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

import ph.quasator.android.AppTest;
import ph.quasator.android.R;
import ph.quasator.android.activity.MainActivity;
import ph.quasator.android.fragment.destinations.DestinationsFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowFileImageDecoder.class)
public class DestinationDetailsActivityTest extends AppTest {

    /**
     * Set by the test before open is called; open searches this fragment's map.
     */
    private DestinationsFragment destinations;

    /** Taps the destination's pin, then its info window, and waits for the header image. */
    private DestinationDetailsActivity open(String name) {
        ViewGroup map = destinations.getView().findViewById(R.id.mapView);
        for (int i = 0; i < map.getChildCount(); i++) {
            // Map children are text views, so clicking the one whose text equals the name selects
            // that pin.
            if (((TextView) map.getChildAt(i)).getText().toString().equals(name)) map.getChildAt(i).performClick();
        }
        // The info window is the last child of the map, and clicking it starts the details screen.
        map.getChildAt(map.getChildCount() - 1).performClick();
        DestinationDetailsActivity details = startNext(DestinationDetailsActivity.class);
        // Both conditions are needed: the progress bar gone and a drawable set on the header.
        idleUntil(() -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((ImageView) details.findViewById(R.id.headerImage)).getDrawable() != null);
        return details;
    }

    @Test
    public void anInfoWindowOpensTheDetailsWithTheHeaderDownloadedOnce() {
        MainActivity main = signIn(MainActivity.class);
        destinations = openTab(main, 3, DestinationsFragment.class);
        // The guide book text becoming visible marks the tab as loaded.
        idleUntil(() -> destinations.getView().findViewById(R.id.tourGuideBookText).getVisibility() == View.VISIBLE);

        DestinationDetailsActivity details = open("Intramuros");
        WebView web = details.findViewById(R.id.detailsWeb);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.detailsText).getVisibility());
        assertEquals("<h2>Intramuros</h2><p>The old walled city, with <b>churches</b> and museums.</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        File header = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "401");
        // setLastModified returns true only if the time was written. Stamping 1000 ms lets the
        // last check catch a download that rewrote the file.
        assertEquals(true, header.setLastModified(1000));

        details = open("Rizal Park");
        assertEquals("Rizal Park\n\nA large park by the bay.",
                ((TextView) details.findViewById(R.id.detailsText)).getText().toString());
        // Plain-text details hide the WebView and show the text view instead.
        assertEquals(View.GONE, details.findViewById(R.id.detailsWeb).getVisibility());

        open("Intramuros");
        // An unchanged time means the third open read the cached header and did not download it
        // again.
        assertEquals(1000, header.lastModified());
    }
}
