/*
 * Calls HomeFragment.initAnimations each time the view tree reports a global layout pass, which
 * comes after views have been laid out.
 */
package co.galtalin.android.ui;

import android.view.ViewTreeObserver;

/**
 * Global layout listener for initializing animations
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final private HomeFragment fragment;

    GlobalLayoutListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.initAnimations();
    }
}
