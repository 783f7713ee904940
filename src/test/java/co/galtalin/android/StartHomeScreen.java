/*
 * Launches the app's home screen under Robolectric with native graphics on a 360 by 640 dp xhdpi
 * screen, about 720 by 1280 pixels. Before launch, the servers, the onboarding flag and the
 * location are set up through Device. It waits until the results list has an adapter, then renders
 * the window's decor view into a bitmap and writes it out as a PNG, printing the file's path.
 */
package co.galtalin.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.galtalin.android.util.OnboardingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.server.StandInServer;
import testsupport.Device;
import testsupport.LocalIperfServer;

/**
 * Starts the app as Android does, under Robolectric, for a returning user (onboarding done,
 * location allowed) at Device's location, with the stand-in server on port 18088 and an iperf3
 * server; once the first search has answered, draws the screen to target/home-screen.png.
 * Not a test: its name keeps it out of the normal run. Run it with
 * {@code mvn -B -q test -Dtest=StartHomeScreen}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomeScreen {

    @Test
    public void start() throws Exception {
        // the host binds the app's services for real, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        try (LocalIperfServer iperf = new LocalIperfServer(); StandInServer server = Device.server(iperf.port)) {
            // Set before launch, so the app finds onboarding done when it starts.
            OnboardingUtils.markOnboardingCompleted(RuntimeEnvironment.getApplication());
            // The location is set before launch, so the first search runs at Device's coordinates.
            Device.locate(Device.LATITUDE, Device.LONGITUDE, true);
            final Activity home = Device.launch();
            final RecyclerView results = home.findViewById(R.id.results_recyclerview);
            // An adapter on the results list is taken as the sign that the first search has
            // answered.
            Device.waitUntil(() -> results.getAdapter() != null);

            View screen = home.getWindow().getDecorView();
            // The bitmap is sized to the decor view as laid out, and with native graphics the draw
            // produces real pixels.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative to the working directory, which under Maven is the project
            // root; the target directory must exist, or the stream fails to open.
            File file = new File("target/home-screen.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // compress returns false if encoding fails, which fails the assertion; PNG is
                // lossless, so the quality of 100 is ignored.
                assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("Home screen drawn to " + file.getAbsolutePath());
        }
    }
}
