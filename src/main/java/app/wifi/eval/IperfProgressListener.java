package app.wifi.eval;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import co.galtalin.iperf.IperfAndroidJNI;

import java.lang.ref.WeakReference;

/**
 * Forwards only manual progress to listeners, and auto progress is dropped. The last flag is false
 * for download and true for upload.
 */
class IperfProgressListener implements IperfAndroidJNI.ProgressListener {

    final WifiEvaluator manager;

    IperfProgressListener(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void onAutoDownloadProgress(double pct) {
    }

    @Override
    public void onAutoUploadProgress(double pct) {
    }

    @Override
    public void onManualDownloadProgress(double pct) {
        for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
            if (ref.get() != null) {
                ref.get().onSpeedTestProgress(pct, true, false);
            }
        }
    }

    @Override
    public void onManualUploadProgress(double pct) {
        for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
            if (ref.get() != null) {
                ref.get().onSpeedTestProgress(pct, true, true);
            }
        }
    }
}
