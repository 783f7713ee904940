package co.galtalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import co.galtalin.android.R;

public class AdditionalInfoDialogFragment extends android.support.v4.app.h {
  private Dialog dialog;

  public static AdditionalInfoDialogFragment newInstance() {
    return new AdditionalInfoDialogFragment();
  }

  @Override
  public Dialog n(Bundle savedInstanceState) {
    Activity activity = i();
    android.support.v7.app.l.a_2 builder = new android.support.v7.app.l.a_2(activity);
    builder.b(activity.getLayoutInflater().inflate(R.layout.eval_speed_additional_info_dialogfragment, null));
    builder.b(R.string.eval_speed_additional_info_ok, new DismissDialogListener(this));
    dialog = builder.a();
    // Tapping outside the dialog dismisses it too, not only the OK button.
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
    return dialog;
  }
}
