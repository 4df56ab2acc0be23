package ph.quasator.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ph.quasator.android.activity.base.BaseActivity;
import ph.quasator.android.activity.splash.SplashScreenActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): plays the device for the app. It launches the launcher against
 * the server stand-in, sends the connectivity broadcast, and writes what the first screen shows to
 * target/start/ (its activity and visible texts in screen.txt, a picture in screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil(() -> true);
        // The launcher hands on to the screen it chose, as the system would start it.
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            idleUntil(() -> true);
        }
        connect((BaseActivity) screen);

        File dir = new File("target/start");
        dir.mkdirs();
        View root = screen.getWindow().getDecorView();
        StringBuilder text = new StringBuilder(screen.getClass().getName()).append('\n');
        for (String line : visibleTexts(root)) {
            text.append(line).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.txt"))) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.print(text);
    }
}
