/*
 * Completes the asynchronous request built by FetchAssistantsRunnable, reaching the evaluator
 * through that runnable's manager field.
 */
package app.wifi.eval;

import static app.wifi.eval.WifiEvaluator.lock;
import static app.wifi.eval.WifiEvaluator.log;

import co.galtalin.api.client.model.place.network.eval.EvaluationAssistant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * On success with a non-empty list, stores the assistants and restarts whichever evaluation is
 * waiting at status 1. On any failure, it fetches again.
 */
class EvalAssistantCallback implements Callback<List<EvaluationAssistant>> {

    final FetchAssistantsRunnable fetcher;

    EvalAssistantCallback(FetchAssistantsRunnable fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void onResponse(Call<List<EvaluationAssistant>> callFetch, Response<List<EvaluationAssistant>> responseFetch) {
        // All three conditions must hold; a successful response with an empty list is treated like
        // a failure and fetched again.
        if(responseFetch.isSuccessful() && responseFetch.body() != null && !responseFetch.body().isEmpty()) {
            log.debug("Successfully fetch eval assistants");
            synchronized (lock) {
                // fetchingAssistants is cleared only on a successful fetch.
                fetcher.manager.fetchingAssistants = false;
            }
            // The body is copied into a CopyOnWriteArrayList and assigned outside the lock, after
            // fetchingAssistants is cleared.
            fetcher.manager.assistants = new CopyOnWriteArrayList<>(responseFetch.body());

            synchronized (lock) {
                // Auto takes precedence: if both statuses are 1, only the auto evaluation resumes
                // and the manual one stays at 1.
                if (fetcher.manager.autoEvalStatus == 1) {
                    fetcher.manager.resumeAutoEvaluation();
                } else if (fetcher.manager.manualEvalStatus == 1) {
                    // Reset to 0 before the ping runnable is scheduled on manualExecutor with no
                    // delay.
                    fetcher.manager.manualEvalStatus = 0;
                    fetcher.manager.manualExecutor.schedule(fetcher.manager.manualPingRunnable, 0, TimeUnit.SECONDS);
                }
            }
        }
        else {
            log.debug("Fetching eval assistants was unsuccessful");
            // Fetches again at once, and fetchingAssistants stays true until a fetch succeeds.
            fetcher.manager.doFetchEvaluationAssistants();
        }
    }

    @Override
    public void onFailure(Call<List<EvaluationAssistant>> callFetch, Throwable t) {
        log.debug("Fetching eval assistants failed");
        fetcher.manager.doFetchEvaluationAssistants();
    }
}
