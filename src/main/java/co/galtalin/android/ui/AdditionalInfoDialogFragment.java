/*
 * Shows a dialog built from an inflated layout with a single confirm button whose listener
 * dismisses it; the fragment keeps the created dialog in a field and returns it to the framework.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import co.galtalin.android.R;

public class AdditionalInfoDialogFragment extends android.support.v4.app.DialogFragment {
  private Dialog dialog;

  public static AdditionalInfoDialogFragment newInstance() {
    return new AdditionalInfoDialogFragment();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity activity = getActivity();
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
    // Inflated with no parent because the builder hosts the view inside the dialog's own content
    // area.
    builder.setView(activity.getLayoutInflater().inflate(R.layout.eval_speed_additional_info_dialogfragment, null));
    builder.setPositiveButton(R.string.eval_speed_additional_info_ok, new DismissDialogListener(this));
    dialog = builder.create();
    // Touching outside the dialog also closes it, besides the confirm button.
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
    return dialog;
  }
}
