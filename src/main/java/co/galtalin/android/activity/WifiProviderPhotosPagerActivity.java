/*
 * Shows a WifiProviderPhotosPagerFragment and hands it the launching intent's extras, such as the
 * photo list and start position.
 */
package co.galtalin.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import co.galtalin.android.ui.WifiProviderPhotosPagerFragment;

/**
 * Holds the photo pager; the intent extras are the fragment's arguments.
 */
public class WifiProviderPhotosPagerActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation the fragment manager restores the fragment with its arguments, so it is
    // added only once.
    if (savedInstanceState == null) {
      Fragment fragment = new WifiProviderPhotosPagerFragment();
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
  }
}
