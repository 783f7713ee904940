package co.galtalin.android.ui;

class ShowColorTask implements Runnable {

    final private ManualEvalDialogFragment fragment;
    final private boolean upload;

    ShowColorTask(ManualEvalDialogFragment fragment, boolean upload) {
        this.fragment = fragment;
        this.upload = upload;
    }

    @Override
    public void run() {

        // true starts the upload stage's animation; false arms ready, so the next download
        // progress update runs the first-download setup.
        if (upload) {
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
