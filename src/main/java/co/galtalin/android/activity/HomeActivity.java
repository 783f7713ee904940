/*
 * Attaches one HomeFragment to the content view and reuses the restored one after recreation. It
 * passes on only the permission and settings results that carry the fragment's two request codes,
 * and it asks the fragment first on Back. Every callback after onCreate dereferences the fragment,
 * so it must be set there.
 */
package co.galtalin.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.galtalin.android.ui.HomeFragment;

/**
 * The app's home screen (the launcher activity; the evaluation notification opens it too). Hosts
 * HomeFragment and hands it the results of the requests it makes through this activity, which
 * the fragment manager would not route to it.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * HomeFragment's codes for ActivityCompat.requestPermissions and startResolutionForResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;
    private static final int REQUEST_CODE_LOCATION_SETTING = 2;

    /**
     * Set in onCreate, either found or newly added, so it is never null in the callbacks below.
     */
    private HomeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager has already restored the fragment, so
        // look it up first. Adding another would stack a duplicate.
        fragment = (HomeFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other codes go only to the superclass.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCATION_SETTING) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed returns true when the fragment consumed Back. Only otherwise does the
        // default action run, which may finish the activity.
        if (!fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
