/*
 * Shows a WifiProviderDetailFragment with the intent's extras as arguments, and makes Up act like
 * Back.
 */
package co.galtalin.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import co.galtalin.android.ui.WifiProviderDetailFragment;

/**
 * Holds the provider details; the intent extras are the fragment's arguments.
 */
public class WifiProviderDetailActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Adding only on a fresh start avoids a second fragment after a configuration change.
    if (savedInstanceState == null) {
      Fragment fragment = new WifiProviderDetailFragment();
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up is routed through Back, so it returns to whatever screen launched this one rather than to
    // a declared parent.
    onBackPressed();
    return true;
  }
}
