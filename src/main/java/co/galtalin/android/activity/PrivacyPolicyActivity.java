/*
 * Shows a PrivacyPolicyFragment with the intent's extras as arguments. Back is offered to the
 * fragment first, while Up leaves at once.
 */
package co.galtalin.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.galtalin.android.ui.PrivacyPolicyFragment;

/**
 * Holds the privacy policy page; Back steps through the page's history first.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only a fresh start adds the fragment; after recreation the manager restores it with its
    // arguments.
    if (savedInstanceState == null) {
      PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
  }

  @Override
  public void onBackPressed() {
    PrivacyPolicyFragment fragment =
        (PrivacyPolicyFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    // The fragment returns true when it stepped back inside the page. Only otherwise does the
    // activity handle Back.
    if (fragment == null || !fragment.onBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up closes the activity outright, skipping the page history that Back walks through.
    finish();
    return true;
  }
}
