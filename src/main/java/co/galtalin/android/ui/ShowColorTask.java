package co.galtalin.android.ui;

class ShowColorTask implements Runnable {

    final private ManualEvalDialogFragment fragment;
    final private boolean visible;

    ShowColorTask(ManualEvalDialogFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {

        // true starts the upload stage's animation; false arms ready, so the next non-animated
        // progress update runs the first-download setup.
        if (visible) {
            // start upload arrow animation if ping result visible
            fragment.uploadLabel.setTextColor(fragment.workingColor);
            fragment.uploadArrow.setColor(fragment.workingColor);
            fragment.uploadArrow.startAnimation(fragment.tweenAnimation);
        }
        else {
            fragment.ready.set(true);
        }
    }
}
