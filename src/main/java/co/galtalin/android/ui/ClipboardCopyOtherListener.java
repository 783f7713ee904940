/*
 * On a long press, puts the ClipData given at construction on the owner fragment's clipboard and
 * shows the toast the caller built for it.
 */
package co.galtalin.android.ui;

import android.content.ClipData;
import android.view.View;
import android.widget.Toast;

class ClipboardCopyOtherListener implements View.OnLongClickListener {
  final WifiProviderDetailFragment owner;
  final ClipData data;
  final Toast toast;

  ClipboardCopyOtherListener(WifiProviderDetailFragment owner, ClipData data, Toast toast) {
    this.owner = owner;
    this.data = data;
    this.toast = toast;
  }

  @Override
  public boolean onLongClick(View v) {
    owner.clipboardManager.setPrimaryClip(data);
    toast.show();
    // Returning true consumes the long press, so the view does no further long-press handling.
    return true;
  }
}
