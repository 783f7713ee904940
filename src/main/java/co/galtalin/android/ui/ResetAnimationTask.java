/*
 * Puts the evaluation dialog into its starting state. It stops and hides the initializing view,
 * hides the error and shows the status and evaluation panels with value text hidden and arrows
 * shown. It then starts the shared tween animation on both ping arrows in the working color.
 * ProgressUpdateTask later stops these ping animations on the first download update.
 */
package co.galtalin.android.ui;

import android.view.View;
import android.view.animation.Animation;

class ResetAnimationTask implements Runnable {

    final private ManualEvalDialogFragment fragment;

    ResetAnimationTask(ManualEvalDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // ensure the initializing animation is stopped
        Animation animation = fragment.initializingView.getAnimation();
        // getAnimation returns null when nothing is attached, so cancel runs only on a real
        // animation; clearAnimation then detaches it from the view.
        if (null != animation) {
            animation.cancel();
        }
        fragment.initializingView.clearAnimation();
        fragment.initializingView.setVisibility(View.GONE);
        fragment.evalErrorWrapper.setVisibility(View.GONE);
        fragment.evalStatusWrapper.setVisibility(View.VISIBLE);

        // reset values & arrows for evaluation start
        fragment.downloadValueWrapper.setVisibility(View.INVISIBLE);
        fragment.downloadArrow.setVisibility(View.VISIBLE);
        fragment.uploadValueWrapper.setVisibility(View.INVISIBLE);
        fragment.uploadArrow.setVisibility(View.VISIBLE);
        fragment.evalWrapper.setVisibility(View.VISIBLE);

        // reset ping to initial state for animation
        fragment.pingValueWrapper.setVisibility(View.INVISIBLE);
        fragment.pingUpArrow.setVisibility(View.VISIBLE);
        fragment.pingDownArrow.setVisibility(View.VISIBLE);
        fragment.pingLabel.setTextColor(fragment.workingColor);
        fragment.pingUpArrow.setColor(fragment.workingColor);
        fragment.pingDownArrow.setColor(fragment.workingColor);
        // Both ping arrows start the same tween animation object, so they animate together.
        fragment.pingUpArrow.startAnimation(fragment.tweenAnimation);
        fragment.pingDownArrow.startAnimation(fragment.tweenAnimation);
    }
}
