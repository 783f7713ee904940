/*
 * Connects the provider selector dialog to the background evaluation service. On connect it takes
 * the service's provider tracker as the dialog's client, registers the dialog as a listener and
 * loads places; on disconnect it unregisters the dialog.
 */
package co.galtalin.android.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.galtalin.android.service.BackgroundEvaluationService;

class ProviderServiceConnection implements ServiceConnection
{
	final ProviderSelectorDialogFragment dialogFragment;
	
	ProviderServiceConnection(ProviderSelectorDialogFragment dialogFragment)
	{
		this.dialogFragment = dialogFragment;
	}
	
	@Override
	public void onServiceConnected(ComponentName className,
	                               IBinder service)
	{
		BackgroundEvaluationService.LocalBinder binder =
				(BackgroundEvaluationService.LocalBinder) service;
		BackgroundEvaluationService eval = binder.getService();
		// serviceBound tells the dialog's onDismiss to remove its listener.
		dialogFragment.serviceBound = true;
		dialogFragment.providerClient = eval.getProviderTracker();
		dialogFragment.providerClient.addListener(dialogFragment);
		
		// Places load only after providerClient is assigned, since loadPlaces calls through it.
		dialogFragment.loadPlaces();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className)
	{
		dialogFragment.serviceBound = false;
		dialogFragment.providerClient.removeListener(dialogFragment);
	}
}
