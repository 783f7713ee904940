/*
 * Starts one asynchronous assistant fetch through the evaluator's Retrofit instance. The outcome
 * arrives later in EvalAssistantCallback, which either stores the list or calls
 * doFetchEvaluationAssistants to try again.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.log;

import app.api.EvaluationAssistantApi;

import co.galtalin.api.client.model.place.network.eval.EvaluationAssistant;

import java.util.List;

import retrofit2.Call;

/**
 * Builds the assistant request, with the device location when one is known, and attaches
 * EvalAssistantCallback. An exception here is logged and handled like a failed fetch.
 */
class FetchAssistantsRunnable implements Runnable {

    final WifiEvaluator manager;

    FetchAssistantsRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // A new API proxy is created from manager.retrofit on every run.
            final EvaluationAssistantApi api = manager.retrofit.create(EvaluationAssistantApi.class);
            final Call<List<EvaluationAssistant>> callFetch;
            if (manager.location != null) {
                log.debug("We have a good location, fetch evaluation assistants with this location");
                callFetch = api.fetchAssistants(manager.location.getLatitude(), manager.location.getLongitude());
            }
            else {
                log.debug("We don't have a valid location, fetch evaluation assistants without location");
                callFetch = api.fetchAssistants();
            }

            // enqueue returns at once, so run ends before any response, and the callback keeps
            // this runnable to reach the evaluator.
            callFetch.enqueue(new EvalAssistantCallback(this));
        } catch (Throwable e) {
            log.error("FETCH_EVAL_ASSISTANTS_RUNNABLE", e);
            manager.doFetchEvaluationAssistants();
        }
    }
}
