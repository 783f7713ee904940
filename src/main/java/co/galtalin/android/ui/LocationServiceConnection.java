package co.galtalin.android.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.galtalin.android.service.BackgroundEvaluationService;

/**
 * Sets up the relationship between the {@link BackgroundEvaluationService} and the {@link HomeFragment}
 */
class LocationServiceConnection implements ServiceConnection {

    /**
     * Constructor which sets the enclosing {@link HomeFragment} context
     */
    LocationServiceConnection(final HomeFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder serviceBinder) {
        // Assumes the bound service hands back a BackgroundEvaluationService.LocalBinder; any
        // other binder throws ClassCastException here.
        final BackgroundEvaluationService.LocalBinder localBinder = (BackgroundEvaluationService.LocalBinder) serviceBinder;
        this.searchFragment.evaluationService = localBinder.getService();
        this.searchFragment.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // evaluationService keeps its old reference, so callers must check serviceBound before
        // using it.
        this.searchFragment.serviceBound = false;
    }

    /**
     * Reference to enclosing HomeFragment
     */
    final HomeFragment searchFragment;
}
