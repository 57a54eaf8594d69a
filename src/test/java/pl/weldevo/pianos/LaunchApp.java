package pl.weldevo.pianos;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.weldevo.pianolessonsbach.R;

/**
 * Starts the app outside the test suite (surefire doesn't pick this name up by default):
 * {@code mvn -q test -Dtest=LaunchApp [-Dout=target/piano.png]}. PianoActivity starts through its
 * own start-up (application, splash, startup dialog), picks the first lesson from the playlist, and
 * the screen is written to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h360dp-land-xhdpi")
public class LaunchApp {

    @Test
    public void run() throws Exception {
        PianoActivity activity = Robolectric.buildActivity(PianoActivity.class).setup().get();
        // the splash closes after its delay
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the folders button opens the playlist; its first lesson fills the status line
        activity.findViewById(R.id.foldersButton).performClick();
        shadowOf(getMainLooper()).idle();
        ListView playlist = activity.findViewById(R.id.playlistListView);
        playlist.performItemClick(playlist.getAdapter().getView(0, null, playlist), 0, 0);
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("out", "target/piano.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out.getAbsolutePath());
    }
}
