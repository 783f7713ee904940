package co.galtalin.android.ui;

import app.network.session.SpeedTestSession;

class ShowCountTask implements Runnable {

    final private ManualEvalDialogFragment fragment;
    final private SpeedTestSession stats;

    ShowCountTask(
            ManualEvalDialogFragment fragment, SpeedTestSession stats) {

        this.fragment = fragment;
        this.stats = stats;
    }

    @Override
    public void run() {
        // Shows the ping time as whole milliseconds with no unit, e.g. 42 as "42".
        // show text
        fragment.pingValue.setText(Integer.toString(stats.getPingTimeMs()));
    }
}
