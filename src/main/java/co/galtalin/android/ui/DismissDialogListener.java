/*
 * Button handler that dismisses whichever dialog raised the click, whichever button it was.
 */
package co.galtalin.android.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
  final AdditionalInfoDialogFragment owner;

  DismissDialogListener(AdditionalInfoDialogFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
