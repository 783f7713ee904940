/*
 * Runs on the service scheduler after the client config request fails with a transport error. When
 * the connectivity checker reports status 2 or 5 it fetches the config again. Otherwise it clears
 * fetchingClientConfig and hands the outcome to handleFetchFailure.
 */
package co.galtalin.android.service;

    class ClientConfigFailureRetry implements Runnable {
        final ClientConfigCallback callback;

        ClientConfigFailureRetry(final ClientConfigCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void run()
        {

            final int _connectionStatus = callback.fetcher.service.connectivityChecker.getConnectionStatus();
            if (_connectionStatus != 2 && _connectionStatus != 5)
            {
                BackgroundEvaluationService.LOG.debug("No connection when trying to fetch client config");
                // Cleared before handleFetchFailure runs, so that method sees no fetch in
                // progress.
                callback.fetcher.service.fetchingClientConfig = false;
                callback.fetcher.service.handleFetchFailure();
            }
            else
            {
                callback.fetcher.service.fetchClientConfig();
            }
        }
    }
