/*
 * Connects ManualEvalDialogFragment to the local BackgroundEvaluationService. On connect it stores
 * the service and marks the fragment bound, then registers the fragment as an evaluation listener
 * and a provider listener. It then initializes the UI and starts an evaluation unless the service
 * is auto evaluating. On disconnect it clears the bound flag and undoes both registrations.
 */
package co.galtalin.android.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.galtalin.android.service.BackgroundEvaluationService;

class EvaluationServiceConnection implements ServiceConnection {

    final private ManualEvalDialogFragment fragment;

    EvaluationServiceConnection(ManualEvalDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {

        // cast the IBinder and get BackgroundEvaluationService instance
        BackgroundEvaluationService.LocalBinder binder =
                (BackgroundEvaluationService.LocalBinder) serviceBinder;

        fragment.evaluationService = binder.getService();

        fragment.bound = true;

        // compareAndSet adds the evaluation listener only while registered is false, so a repeated
        // connect before a disconnect resets the flag cannot register the fragment twice.
        if (fragment.registered.compareAndSet(false, true)) {
            fragment.evaluationService.addEvaluationListener(fragment);
        }

        // provide fragment with ProviderTracker
        fragment.providerDeterminer = fragment.evaluationService.getProviderTracker();

        // add as listener for provider information
        fragment.providerDeterminer.addListener(fragment);

        // initialize UI state
        fragment.initializeUiState();

        // start evaluation unless the service is already auto evaluating
        if (!fragment.evaluationService.isAutoEvaluating()) {
            fragment.beginEvaluation();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.bound = false;
        fragment.evaluationService.removeEvaluationListener(fragment);
        fragment.registered.set(false);
        fragment.providerDeterminer.removeListener(fragment);
    }
}
