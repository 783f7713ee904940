package co.galtalin.android.ui;

import android.view.View;
import android.view.animation.Animation;

import app.network.session.SpeedTestSession;

/**
 * Shows a finished stage. upload true: the meter is cleared afterwards and the buttons reset.
 * false is download.
 */
class ShowResultTask implements Runnable {

    final ManualEvalDialogFragment fragment;
    final private boolean upload;
    final private SpeedTestSession stats;

    ShowResultTask(
            ManualEvalDialogFragment fragment, boolean upload, SpeedTestSession stats) {

        this.fragment = fragment;
        this.upload = upload;
        this.stats = stats;
    }

    @Override
    public void run() {
        if (upload) {
            Double result = stats.getUploadSpeedMbps();
            // set final value and animate, clearing the value afterwards
            fragment.speedMeterIcon.setValue(result);
            fragment.speedMeterIcon.animateFor(1000L,
                    new ClearProgressTask(this));

            // set final upload value and set to default color and stop animation
            fragment.uploadValueText.setText(String.format("%.2f", result));
            fragment.uploadArrow.setVisibility(View.INVISIBLE);
            fragment.uploadValueWrapper.setVisibility(View.VISIBLE);
            fragment.uploadLabel.setTextColor(fragment.defaultColor);
            Animation animation = fragment.uploadArrow.getAnimation();
            if (null != animation) {
                animation.cancel();
            }
            fragment.uploadArrow.clearAnimation();
            fragment.uploadArrow.setColor(fragment.defaultColor);

            // Upload is the last stage, so only this branch switches to the inactive buttons.
            fragment.buttonsWrapperActive.setVisibility(View.GONE);
            fragment.buttonsWrapperInactive.setVisibility(View.VISIBLE);
        }
        else {
            Double result = stats.getDownloadSpeedMbps();

            // set value and animate, without a completion callback
            fragment.speedMeterIcon.setValue(result);
            // The needle falls back to zero and the value clears, as in the upload branch.
            fragment.speedMeterIcon.animateFor(1000L);

            // set final value and set to default color and stop animation
            fragment.downloadValue.setText(String.format("%.2f", result));
            fragment.downloadArrow.setVisibility(View.INVISIBLE);
            fragment.downloadValueWrapper.setVisibility(View.VISIBLE);
            fragment.downloadLabel.setTextColor(fragment.defaultColor);
            Animation animation = fragment.downloadArrow.getAnimation();
            if (null != animation) {
                animation.cancel();
            }
            fragment.downloadArrow.clearAnimation();
            fragment.downloadArrow.setColor(fragment.defaultColor);
        }
    }
}
