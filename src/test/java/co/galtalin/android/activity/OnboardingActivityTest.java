/*
 * Checks the onboarding pager's controls. The next button and the back key move between its four
 * pages, and the next button becomes a done button on the last page. Done or skip finish the
 * screen and record onboarding as complete, and the speed test page opens an additional info
 * dialog.
 */
package co.galtalin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import co.galtalin.android.R;
import co.galtalin.android.util.OnboardingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    /**
     * Idling after setup lets the pager's first layout and page setup run before a test touches
     * it.
     */
    private static Activity start() {
        Activity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return onboarding;
    }

    @Test
    public void nextAndBackPageThroughAndDoneMarksOnboardingComplete() {
        Activity onboarding = start();
        ViewPager pages = onboarding.findViewById(R.id.viewpager);
        Button next = onboarding.findViewById(R.id.next_button);
        next.performClick();
        // Pages are numbered from 0; back on any page but the first moves one page back instead of
        // leaving.
        assertEquals(1, pages.getCurrentItem());
        onboarding.onBackPressed();
        assertEquals(0, pages.getCurrentItem());

        // Three more clicks from page 0 reach page 3, the last page.
        for (int i = 0; i < 3; i++) {
            next.performClick();
        }
        assertEquals(3, pages.getCurrentItem());
        assertEquals(onboarding.getString(R.string.onboarding_done_button), next.getText().toString());
        // back from the last page, the button pages on again
        onboarding.onBackPressed();
        assertEquals(onboarding.getString(R.string.onboarding_next_button), next.getText().toString());
        // From page 2, next moves to the last page without completing; only a click made while
        // already on the last page finishes.
        next.performClick();
        assertEquals(3, pages.getCurrentItem());
        assertFalse(OnboardingUtils.hasCompletedOnboarding(onboarding));
        next.performClick();
        assertTrue(onboarding.isFinishing());
        assertTrue(OnboardingUtils.hasCompletedOnboarding(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void skipMarksOnboardingComplete() {
        Activity onboarding = start();
        onboarding.findViewById(R.id.skip_button).performClick();
        assertTrue(onboarding.isFinishing());
        assertTrue(OnboardingUtils.hasCompletedOnboarding(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theSpeedTestPageExplainsTheMeasurement() {
        Activity onboarding = start();
        ViewPager pages = onboarding.findViewById(R.id.viewpager);
        // Page 2 is the speed test page. The pager also keeps neighbouring pages as children, so
        // the loop keeps whichever info button is visible.
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // only that page shows its info button
        View info = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.info_button);
            info = button != null && button.getVisibility() == View.VISIBLE ? button : info;
        }
        info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) onboarding).getSupportFragmentManager()
                .findFragmentByTag("evalSpeedAdditionalInfoDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
    }
}
