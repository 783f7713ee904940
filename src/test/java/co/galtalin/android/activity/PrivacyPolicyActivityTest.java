/*
 * Checks that the privacy policy screen loads its page into a web view, and that back walks the
 * web view's history before closing the screen.
 */
package co.galtalin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import co.galtalin.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void opensThePolicyAndBackStepsThroughItsPages() {
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = policy.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.appvendor.example/privacy", page);

        // the page shown, a link followed inside it, then back twice: to the policy, then out
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(page + "#contact");
        // With two history entries, back steps the web view to the first; with one left, back
        // finishes the activity.
        policy.onBackPressed();
        assertEquals(page, web.getUrl());
        assertFalse(policy.isFinishing());
        policy.onBackPressed();
        assertTrue(policy.isFinishing());
    }
}
