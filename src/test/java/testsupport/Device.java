/*
 * Host-side helpers for Robolectric runs. They start the server on a fixed port with retries,
 * simulate a GPS fix and grant or deny fine location, launch whichever activity the manifest marks
 * MAIN/LAUNCHER, and pump the main looper. Callers use them in that order: server, locate and
 * launch first, then waitUntil for results that arrive through the looper.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.UncheckedIOException;
import java.util.concurrent.Callable;

import stub.server.StandInServer;

/** The host's part for Robolectric runs: the device's location and permission, starting the launcher activity, waiting. */
public final class Device {

    /** A street in Porto among the stand-in server's places, nearest to a cafe with wifi. */
    public static final double LATITUDE = 41.1410, LONGITUDE = -8.6128;

    /**
     * The private constructor leaves only static helpers.
     */
    private Device() {
    }

    /**
     * The stand-in server on the port the app's settings name; waits while another run on this
     * machine still holds the port.
     */
    public static StandInServer server(int... iperfPorts) throws InterruptedException {
        // Retries every 200 ms for up to 120 s while start signals a busy port with
        // UncheckedIOException; after the deadline that exception is rethrown.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return StandInServer.start(18088, iperfPorts);
            } catch (UncheckedIOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Location on (GPS) with a fix at the given point; the location permission granted or not. */
    public static void locate(double latitude, double longitude, boolean permission) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Location and the GPS provider are switched on before the fix is simulated.
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy is 5 m, and both the wall-clock time and the elapsed-realtime stamp are set to
        // now, so either clock sees a fix just taken.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        // The fix is placed whatever the permission; only the fine-location grant differs between
        // the two cases.
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /** Creates, starts and resumes the activity the manifest names for MAIN/LAUNCHER, as the launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to the app's own package.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If the manifest declares no launcher activity, resolveActivity returns null and the next
        // line throws NullPointerException.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // NEW_TASK matches how a launcher starts an activity from outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class is loaded by its resolved name; asSubclass throws ClassCastException if that
        // class is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start, postCreate, resume and visible; the
        // idle after it runs whatever those steps posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the tasks due now on the paused main looper without moving its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background calls land through it); fails after 5 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The looper is idled before the first check and after each 10 ms sleep, and the 5000 ms
        // deadline is tested only while the condition is false.
        long end = System.currentTimeMillis() + 5000;
        idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }
}
