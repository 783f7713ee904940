package co.galtalin.android.ui;

import android.view.View;

import co.galtalin.android.adapter.SessionAdapter;
import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import java.util.List;

/**
 * Fills the evaluation list once the sessions have been loaded.
 */
class EvaluationListCallback implements g.d_2<List<NetworkEvaluationSession>> {

    final NetworkEvaluationListFragment fragment;

    EvaluationListCallback(NetworkEvaluationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(g.b_2<List<NetworkEvaluationSession>> listCall, g.E<List<NetworkEvaluationSession>> response) {

        fragment.loading.set(false);
        fragment.loadingSpinner.setVisibility(View.GONE);
        if (response.c()) {
            // The adapter is created on the first success, and later results replace its sessions
            // in place.
            if (fragment.adapter == null) {
                fragment.adapter = new SessionAdapter(response.a());
                fragment.recyclerView.setAdapter(fragment.adapter);
            } else {
                fragment.adapter.setSessions(response.a());
            }
        }
    }

    @Override
    public void a(g.b_2<List<NetworkEvaluationSession>> listCall, Throwable t) {
        fragment.loading.set(false);
        fragment.loadingSpinner.setVisibility(View.GONE);

    }
}
