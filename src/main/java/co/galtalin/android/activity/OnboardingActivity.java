/*
 * Adds an OnboardingFragment on first creation and lets it handle Back before the activity does.
 */
package co.galtalin.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.galtalin.android.ui.OnboardingFragment;

/**
 * Holds the onboarding pages; Back steps to the previous page.
 */
public class OnboardingActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A non-null saved state means the fragment manager restores the fragment itself.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, new OnboardingFragment()).commit();
    }
  }

  @Override
  public void onBackPressed() {
    OnboardingFragment fragment =
        (OnboardingFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    // goToPreviousPage returns false on the first page, and then Back leaves the activity. A
    // fragment that has not been added yet also falls through to the default.
    if (fragment == null || !fragment.goToPreviousPage()) {
      super.onBackPressed();
    }
  }
}
