/*
 * Receives progress callbacks from the iperf native bridge and forwards only manual test progress
 * to the evaluator's listeners; auto progress callbacks are ignored.
 */
package app.wifi.eval;

import app.wifi.eval.WifiEvaluator.EvaluatorListener;

import co.galtalin.iperf.IperfAndroidJNI;

import java.lang.ref.WeakReference;

class IperfProgressListener implements IperfAndroidJNI.ProgressListener {

    final WifiEvaluator manager;

    IperfProgressListener(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void onAutoDownloadProgress(double averageSpeedMbps) {
    }

    @Override
    public void onAutoUploadProgress(double averageSpeedMbps) {
    }

    @Override
    public void onManualDownloadProgress(double averageSpeedMbps) {
        // Cleared weak references are skipped, so collected listeners get nothing.
        for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
            if (ref.get() != null) {
                // true, false marks manual download progress; the upload callback below passes
                // true, true.
                ref.get().onSpeedTestProgress(averageSpeedMbps, true, false);
            }
        }
    }

    @Override
    public void onManualUploadProgress(double averageSpeedMbps) {
        for (final WeakReference<EvaluatorListener> ref : manager.listeners) {
            if (ref.get() != null) {
                ref.get().onSpeedTestProgress(averageSpeedMbps, true, true);
            }
        }
    }
}
