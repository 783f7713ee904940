/*
 * Runs on the service scheduler after the client config request returns an unsuccessful response
 * or an empty body. It rechecks connectivity before deciding whether to fetch again. Its logic is
 * the same as the task used for transport failures, so both failure kinds end in either a new
 * fetchClientConfig call or handleFetchFailure.
 */
package co.galtalin.android.service;

    class ClientConfigResponseRetry implements Runnable
    {
        final ClientConfigCallback callback;

        ClientConfigResponseRetry(final ClientConfigCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void run()
        {

            final int _connectionStatus = callback.fetcher.service.connectivityChecker.getConnectionStatus();
            // Only connection statuses 2 and 5 lead to a new fetch. Any other status clears
            // fetchingClientConfig before handleFetchFailure runs.
            if (_connectionStatus != 2 && _connectionStatus != 5)
            {
                BackgroundEvaluationService.LOG.debug("No connection when trying to fetch client config");
                callback.fetcher.service.fetchingClientConfig = false;
                callback.fetcher.service.handleFetchFailure();
            }
            else
            {
                // The new fetch goes through the service rather than this callback's fetcher.
                callback.fetcher.service.fetchClientConfig();
            }
        }
    }
