package co.galtalin.android.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Moves the speed meter to a progress value over 1000 ms. The first download update after
 * ShowColorTask armed ready also switches the UI from ping to download.
 */
class ProgressUpdateTask implements Runnable {

    final private ManualEvalDialogFragment fragment;
    final private boolean upload;
    final private double progress;

    ProgressUpdateTask(ManualEvalDialogFragment fragment, boolean upload, double progress) {
        this.fragment = fragment;
        this.upload = upload;
        this.progress = progress;
    }

    @Override
    public void run() {

        if (upload) {
            fragment.speedMeterIcon.animateTo(progress, 1000L);
        }
        else {
            // check if this is the first download progress update
            if (fragment.ready.getAndSet(false)) {

                ManualEvalDialogFragment.logger.debug("This is first download progress, update UI accordingly");

                // show color and set value to zero for download
                fragment.speedMeterIcon.setValue(0.0 /* intentionally 'double' */);

                // set ping to default color and stop animation
                fragment.pingUpArrow.setVisibility(View.INVISIBLE);
                fragment.pingDownArrow.setVisibility(View.INVISIBLE);
                fragment.pingValueWrapper.setVisibility(View.VISIBLE);
                fragment.pingLabel.setTextColor(fragment.defaultColor);
                Animation animation = fragment.pingUpArrow.getAnimation();
                if (null != animation) {
                    animation.cancel();
                }
                fragment.pingUpArrow.clearAnimation();
                fragment.pingUpArrow.setColor(fragment.defaultColor);
                animation = fragment.pingDownArrow.getAnimation();
                if (null != animation) {
                    animation.cancel();
                }
                fragment.pingDownArrow.clearAnimation();
                fragment.pingDownArrow.setColor(fragment.defaultColor);

                // reset download & upload arrows
                fragment.downloadValueWrapper.setVisibility(View.INVISIBLE);
                // Repeats ResetAnimationTask's value and arrow reset before download starts
                // animating.
                fragment.downloadArrow.setVisibility(View.VISIBLE);
                fragment.uploadValueWrapper.setVisibility(View.INVISIBLE);
                fragment.uploadArrow.setVisibility(View.VISIBLE);
                fragment.evalWrapper.setVisibility(View.VISIBLE);

                fragment.downloadLabel.setTextColor(fragment.workingColor);
                fragment.downloadArrow.setColor(fragment.workingColor);
                fragment.downloadArrow.startAnimation(fragment.tweenAnimation);
            }
            // Runs for every download update, including the first one, after the setup above.
            fragment.speedMeterIcon.animateTo(progress, 1000L);
        }
    }

}
