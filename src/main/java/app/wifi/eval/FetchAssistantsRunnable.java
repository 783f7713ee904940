package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.log;

import app.api.EvaluationAssistantApi;

import co.galtalin.api.client.model.place.network.eval.EvaluationAssistant;

import java.util.List;

/**
 * Builds the assistant request, with the device location when one is known, and attaches
 * EvalAssistantCallback. An exception here is only logged, so no callback and no retry follow it.
 */
class FetchAssistantsRunnable implements Runnable {

    final WifiEvaluator manager;

    FetchAssistantsRunnable(WifiEvaluator manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            final EvaluationAssistantApi api = manager.evalSettings.get(EvaluationAssistantApi.class);
            final g.b_2<List<EvaluationAssistant>> callFetch;
            if (manager.location != null) {
                log.debug("We have a good location, fetch evaluation assistants with this location");
                callFetch = api.fetchAssistants(manager.location.getLatitude(), manager.location.getLongitude());
            }
            else {
                log.debug("We don't have a valid location, fetch evaluation assistants without location");
                callFetch = api.fetchAssistants();
            }

            callFetch.a(new EvalAssistantCallback(this));
        } catch (Throwable e) {
            log.error("FETCH_EVAL_ASSISTANTS_RUNNABLE", e);
        }
    }
}
