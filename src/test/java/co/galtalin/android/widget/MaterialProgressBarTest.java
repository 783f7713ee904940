/*
 * Checks that the spinner drawable inside MaterialProgressBar runs only while the bar is attached
 * to a window. Attaching starts it, detaching stops it, and attaching again restarts it.
 */
package co.galtalin.android.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MaterialProgressBarTest {

    @Test
    public void spinsOnlyWhileOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        // Making the frame the activity's content view gives it a window, so the addView calls
        // below attach the bar.
        activity.setContentView(screen);
        MaterialProgressBar bar = new MaterialProgressBar(activity);
        // The drawable is read by reflection from the field named progressDrawable, so renaming
        // that field fails this test at run time, not at compile time.
        Animatable spinner = ReflectionHelpers.getField(bar, "progressDrawable");
        screen.addView(bar);
        assertTrue(spinner.isRunning());

        screen.removeView(bar);
        assertFalse(spinner.isRunning());
        screen.addView(bar);
        assertTrue(spinner.isRunning());
    }
}
