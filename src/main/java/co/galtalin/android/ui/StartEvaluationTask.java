/*
 * Lets the screen turn off again, stores the finished SpeedTestSession through
 * BackgroundEvaluationService.saveSession with the fragment's context, and then sets the
 * fragment's resultCode to 1.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.view.WindowManager;

import app.network.session.SpeedTestSession;
import co.galtalin.android.service.BackgroundEvaluationService;

class StartEvaluationTask implements Runnable {

    final private ManualEvalDialogFragment fragment;
    final private Activity activity;
    final private SpeedTestSession stats;

    StartEvaluationTask(
            ManualEvalDialogFragment fragment, Activity activity, SpeedTestSession stats) {

        this.fragment = fragment;
        this.activity = activity;
        this.stats = stats;
    }

    @Override
    public void run() {

        // allow screen to turn off again after evaluation complete
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // save stats
        BackgroundEvaluationService.saveSession(fragment.getContext(), stats);

        // This is set only after saveSession returns, so an exception while saving leaves
        // resultCode unchanged.
        fragment.resultCode = 1;
    }
}
