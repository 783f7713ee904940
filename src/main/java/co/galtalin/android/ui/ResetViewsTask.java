/*
 * Switches the evaluation dialog to its network error state. It stops animations, hides the
 * initializing and evaluation views, shows the network error text, and swaps the active buttons
 * for the inactive set. Finally it clears the keep-screen-on flag on the activity given at
 * construction.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

class ResetViewsTask implements Runnable {

    final private ManualEvalDialogFragment fragment;
    final private Activity activity;

    ResetViewsTask(ManualEvalDialogFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        // ensure animations are stopped
        fragment.clearAnimations();
        fragment.initializingView.setVisibility(View.GONE);
        fragment.evalWrapper.setVisibility(View.INVISIBLE);
        fragment.evalErrorNetworkText.setVisibility(View.VISIBLE);
        fragment.evalErrorWrapper.setVisibility(View.VISIBLE);
        fragment.buttonsWrapperActive.setVisibility(View.GONE);
        fragment.buttonsWrapperInactive.setVisibility(View.VISIBLE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
