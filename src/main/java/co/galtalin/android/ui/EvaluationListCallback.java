/*
 * Receives the asynchronous result of the session request sent by NetworkEvaluationListFragment
 * and writes it back into that fragment's fields and views. Either outcome clears the fragment's
 * loading flag and hides its spinner, so a later load can start; only a successful response
 * touches the list.
 */
package co.galtalin.android.ui;

import android.view.View;

import co.galtalin.android.adapter.SessionAdapter;
import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import java.util.List;

/**
 * Fills the evaluation list once the sessions have been loaded.
 */
class EvaluationListCallback implements retrofit2.Callback<List<NetworkEvaluationSession>> {

    final NetworkEvaluationListFragment fragment;

    EvaluationListCallback(NetworkEvaluationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(retrofit2.Call<List<NetworkEvaluationSession>> listCall, retrofit2.Response<List<NetworkEvaluationSession>> response) {

        // Clearing the flag first lets the fragment's next compareAndSet(false, true) succeed, so
        // a reload becomes possible after this call.
        fragment.loading.set(false);
        fragment.loadingSpinner.setVisibility(View.GONE);
        if (response.isSuccessful()) {
            // The adapter is created and attached on the first successful response; later
            // responses reuse it.
            if (fragment.adapter == null) {
                fragment.adapter = new SessionAdapter(response.body());
                fragment.recyclerView.setAdapter(fragment.adapter);
            } else {
                fragment.adapter.setSessions(response.body());
            }
        }
    }

    @Override
    public void onFailure(retrofit2.Call<List<NetworkEvaluationSession>> listCall, Throwable t) {
        fragment.loading.set(false);
        fragment.loadingSpinner.setVisibility(View.GONE);

    }
}
