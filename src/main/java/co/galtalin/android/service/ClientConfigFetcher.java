package co.galtalin.android.service;

import api.client.rest.service.config.ClientConfigApi;

/**
 * Fetches the client config used to control evaluation behaviour and application settings.
 */
class ClientConfigFetcher implements Runnable
{
	final BackgroundEvaluationService service;

	ClientConfigFetcher(final BackgroundEvaluationService service)
	{
		this.service = service;
	}

    @Override
    public void run()
    {
		// Always asks for the "prod" config. A new ClientConfigCallback receives the result and
		// reaches the service through this fetcher.
		service.retrofit.create(ClientConfigApi.class)
            .getClientConfig("prod")
            .enqueue(new ClientConfigCallback(ClientConfigFetcher.this));
    }

}
