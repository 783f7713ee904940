/*
 * Shows a NetworkEvaluationListFragment and forwards the launching intent's extras to it
 * unchanged.
 */
package co.galtalin.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import co.galtalin.android.ui.NetworkEvaluationListFragment;

/**
 * Holds the evaluation history of one access point; the intent extras are the fragment's
 * arguments.
 */
public class NetworkEvaluationListActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On recreation the restored fragment keeps its arguments, so adding another would duplicate
    // it.
    if (savedInstanceState == null) {
      Fragment fragment = new NetworkEvaluationListFragment();
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
  }
}
