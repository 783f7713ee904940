/*
 * Dialog button listener that finishes the activity it was built with, whichever dialog or button
 * fired; onClick never reads the stored fragment.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.content.DialogInterface;

class FinishActivityOnClickListener implements DialogInterface.OnClickListener {
	final HomeFragment owner;
	final Activity activity;

	FinishActivityOnClickListener(HomeFragment owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(@SuppressWarnings("unused") DialogInterface dialogInterface, @SuppressWarnings("unused") int id) {
		this.activity.finish();
	}
}
