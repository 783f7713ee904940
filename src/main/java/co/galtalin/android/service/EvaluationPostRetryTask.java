/*
 * Drains EvaluationPersistService.pendingSessions, posting each speed test session synchronously
 * through persistenceRepository. A post that fails, by IOException or by an unsuccessful response,
 * is retried for the same session after a growing delay. The third failure hands the session to
 * persistSession for local storage, and the loop moves on to the next one. Delays wait on
 * queueLock, so a notify on that lock ends a wait early. When the queue is empty and no retry is
 * pending, it clears persistThreadRunning and stops the service.
 */
package co.galtalin.android.service;

import app.network.session.SpeedTestSession;

import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;

    class EvaluationPostRetryTask implements Runnable
    {
        final EvaluationPersistService service;

        EvaluationPostRetryTask(final EvaluationPersistService service)
        {
            this.service = service;
        }

        @Override
        public void run()
        {
            // Holds the session being posted. It is replaced only after the previous one was
            // posted or persisted.
            SpeedTestSession _currentSession = null;

            Response<NetworkEvaluationSession> _networkSessionResponse = null;
            Call<NetworkEvaluationSession> _networkSessionRequest;

            // Doubles as a retry flag: while set, the loop keeps running even with an empty queue
            // and reposts the same session.
            boolean _connectionError = false;

            int _networkRetries = 0;

            while (_connectionError || !EvaluationPersistService.pendingSessions.isEmpty())
            {
                if (!_connectionError)
                {
                    //only replace the current session if there's no connection error
                    _currentSession = EvaluationPersistService.pendingSessions.remove();
                    // The retry count is per session, so each new session gets three attempts.
                    _networkRetries = 0;
                }

                // A new Call is built on every pass because a retrofit Call can be executed only
                // once.
                _networkSessionRequest = EvaluationPersistService.persistenceRepository
                    .postEvaluationSession(
                        _currentSession.getProviderId(),
                        _currentSession.getNetworkId(),
                        _currentSession.getAccessPointId(),
                        _currentSession.getSession());

                _connectionError = true; //for each attempt, assume connection error until its successful

                try
                {
                    // Blocks this thread until the server answers or an IOException is thrown.
                    _networkSessionResponse = _networkSessionRequest.execute();
                    _connectionError = false;
                }
                catch (final IOException exception)
                {
                    _networkRetries++;
                }

                // An unsuccessful response counts as one failure, the same as an IOException.
                if (!_connectionError && (!_networkSessionResponse.isSuccessful()))
                {
                    //only increment failure count if it wasn't already incremented due to a connection error
                    _connectionError = true;
                    _networkRetries++;
                }

                // Trace: failures 1 and 2 back off and retry, and failure 3 persists. Clearing the
                // flag lets the next pass take a new session from the queue.
                if (_connectionError && _networkRetries == 3)
                {

                    EvaluationPersistService.LOG.debug("Failed to post, max retries reached, persist locally");
                    service.persistSession(_currentSession);
                    _connectionError = false;
                }
                else if (_connectionError)
                {
                    EvaluationPersistService.LOG.debug("Failed to post, exponentially backoff and retry");
                    int retryDelayMs;
                    if (_networkRetries == 1)
                    {
                        // The first retry waits a fixed 500 ms.
                        retryDelayMs = 500;
                    }
                    else
                    {
                        // Retry 1 waits 500 ms, retry 2 500 * 1.5^2 = 1125 ms, capped at 300000 ms.
                        // Retry 3 never waits because it persists instead.
                        retryDelayMs = (int) (500.0 * Math.pow(1.5, _networkRetries));

                        if (retryDelayMs > 300000)
                        {
                            retryDelayMs = 300000;
                        }
                    }
                    try
                    { //sleep
                        synchronized (EvaluationPersistService.queueLock)
                        {
                            // Waits up to retryDelayMs. An interrupt is only logged, after which
                            // the retry happens straight away.
                            EvaluationPersistService.queueLock.wait(retryDelayMs);
                        }

                    }
                    catch (final InterruptedException _interruptedException)
                    {

                        EvaluationPersistService.LOG.error("Thread Interupted while waiting for retry", _interruptedException);
                    }
                    EvaluationPersistService.LOG.debug("After exponential backoff, continue posting");

                }
            }

            EvaluationPersistService.LOG.debug("Finished posting, stop service");

            // The flag is cleared before stopSelf, after the queue was seen empty.
            EvaluationPersistService.persistThreadRunning = false;
            service.stopSelf();
        }

    }
