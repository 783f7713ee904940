package co.galtalin.android.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's home screen; the evaluation notification opens it.
 */
public class HomeActivity extends AppCompatActivity {
}
