/*
 * For a click on any view it is attached to, opens the manual evaluation dialog through
 * HomeFragment.
 */
package co.galtalin.android.ui;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final private HomeFragment fragment;

    ViewClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showManualEvalDialog();
    }
}
