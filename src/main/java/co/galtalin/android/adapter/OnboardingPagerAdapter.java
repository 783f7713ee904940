/*
 * Pager adapter for the onboarding flow. It renders the fixed list of pages built by
 * OnboardingPages, inflating a welcome layout at position 0 and a screenshot, title and message
 * layout at every other position. Each view is added to the container in instantiateItem and
 * returned as the page key, so isViewFromObject compares by identity and destroyItem removes that
 * same view. A page that carries a click listener shows an info button, and that button leads back
 * into showInfoDialog to display the additional-info dialog fragment.
 */
package co.galtalin.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.android.ui.AdditionalInfoDialogFragment;

import java.util.Collections;
import java.util.List;

public class OnboardingPagerAdapter extends PagerAdapter {

    private AppCompatActivity activity;

    public OnboardingPagerAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Field initializers run before the constructor body, so this list is built before activity is
     * assigned; OnboardingPages only stores the adapter reference, so that order causes no
     * problem. The read-only wrapper keeps the page count and order fixed for the adapter's
     * lifetime.
     */
    private final List<OnboardingPage> pages = Collections.unmodifiableList(new OnboardingPages(this));

    /**
     * Display additional information about the eval speed measurement process.
     */
    final void showInfoDialog() {
        // Any dialog already shown under the same tag is removed in the same transaction before
        // the new one is added, so a repeated tap replaces the dialog rather than stacking a
        // second copy.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("evalSpeedAdditionalInfoDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets the back button reverse it, which removes
        // the dialog.
        ft.addToBackStack(null);

        // Create the dialog and add it with the transaction.
        ft.add(AdditionalInfoDialogFragment.newInstance(), "evalSpeedAdditionalInfoDialogFragment");
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, at the cost that the dialog may not be restored afterwards.
        ft.commitAllowingStateLoss();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        OnboardingPage item = pages.get(position);

        ViewGroup view;
        // The layout is chosen from the position alone, not from the page data, so the welcome
        // page's -1 resource ids are never read.
        if (getPageType(position) == OnboardingPage.TYPE_WELCOME) {
            // create welcome text
            view = (ViewGroup) inflater.inflate(R.layout.onboarding_item_welcome, container, false);
            container.addView(view);
        } else {
            // create and populate the view for a guide screenshot page
            view = (ViewGroup) inflater.inflate(R.layout.onboarding_item, container, false);
            container.addView(view);
            ImageView screenshot = (ImageView) view.findViewById(R.id.imageview);
            screenshot.setImageResource(item.getImageResId());
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(item.getTitleResId());
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(item.getMessageResId());
            View infoButton = view.findViewById(R.id.info_button);
            // The button is shown only for pages that were built with a listener; GONE takes the
            // button out of the layout rather than leaving an empty gap.
            if (item.getInfoClickListener() != null) {
                infoButton.setOnClickListener(item.getInfoClickListener());
                infoButton.setVisibility(View.VISIBLE);
            } else {
                infoButton.setVisibility(View.GONE);
            }
        }
        // The inflated view itself is the key object that ViewPager later passes to
        // isViewFromObject and destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Example with the four pages in OnboardingPages: position 0 gives TYPE_WELCOME, and positions
     * 1 to 3 give TYPE_STEP.
     */
    private int getPageType(int position) {
        if (position == 0) {
            return OnboardingPage.TYPE_WELCOME;
        }
        return OnboardingPage.TYPE_STEP;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    /**
     * Data for an item shown in the ViewPager.
     */
    public static class OnboardingPage {

        public static final int TYPE_STEP = 0;
        public static final int TYPE_WELCOME = 1;

        private int imageResId;
        private int titleResId;
        private int messageResId;
        private View.OnClickListener infoClickListener;

        /**
         * Fills all three resource ids with -1 and leaves no listener; the welcome page uses this
         * form because its layout needs no page data.
         */
        public OnboardingPage() {
            this(-1, -1, -1);
        }

        public int getImageResId() {
            return imageResId;
        }

        public View.OnClickListener getInfoClickListener() {
            return infoClickListener;
        }

        public int getMessageResId() {
            return messageResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public OnboardingPage(int imageResId, int titleResId, int messageResId) {
            this(imageResId, titleResId, messageResId, null);
        }

        public OnboardingPage(int imageResId, int titleResId, int messageResId, View.OnClickListener clickListener) {
            this.imageResId = imageResId;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
            this.infoClickListener = clickListener;
        }
    }
}
