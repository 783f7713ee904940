package co.galtalin.android.widget.wifiicon;

import android.view.View;

/**
 * Animator for the needle position of an {@link EvaluatingSpeedMeterIcon}
 *
 * On start, the {@link EvaluatingSpeedMeterIcon#valueMode} and
 * {@link EvaluatingSpeedMeterIcon#callbackMode} attributes need to be set to tell the animator
 * which values to draw and what callbacks to perform once the animation is completed.
 */
class NeedleAnimator implements Runnable {
    /**
     * The icon owns all animation state; this runnable only reads and writes its fields and
     * reposts itself through the icon's handler.
     */
    final EvaluatingSpeedMeterIcon icon;

    NeedleAnimator(EvaluatingSpeedMeterIcon icon) {
        this.icon = icon;
    }

    @Override
    public void run() {
        // Step towards the target value without overshooting it
        if (icon.targetValue > icon.lastValue) {
            // Each tick moves the needle 0.2 units, so going from 0 to 1 takes five ticks of
            // stepDuration each.
            icon.lastValue += 0.2;
            if (icon.lastValue > icon.targetValue)
                icon.lastValue = icon.targetValue;
        } else {
            icon.lastValue -= 0.2;
            if (icon.lastValue < icon.targetValue)
                icon.lastValue = icon.targetValue;
        }

        // Draw
        if (icon.valueMode) {
            icon.valueText.setText(EvaluatingSpeedMeterIcon.twoDecimalFormat.format(icon.lastValue));
            icon.valueText.setVisibility(View.VISIBLE);
            icon.unitsView.setVisibility(View.VISIBLE);
            icon.needleView.setValue(icon.lastValue);
        } else
            icon.needleView.setNeedleValue(icon.lastValue);

        // Exact comparison is reliable because both branches snap lastValue to targetValue instead
        // of overshooting. If the two already match, the else branch still snaps back, so one
        // frame is drawn and the animation ends.
        if (icon.lastValue != icon.targetValue)
            icon.handler.postDelayed(this, icon.stepDuration);
        else {
            if (icon.callbackMode) {
                // Animation is done, clear the value
                icon.setValue(null);
            }
            // Posted rather than run inline so it runs after this tick returns. Clearing it makes
            // it fire at most once.
            if (icon.callback != null) {
                // Run the post-animation callback and clear it
                icon.handler.post(icon.callback);
                icon.callback = null;
            }
        }
    }
}
