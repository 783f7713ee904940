/*
 * Hosts the onboarding pager: views are looked up when the layout is inflated, then wired once the
 * activity exists to an adapter, a page indicator and click and page listeners that each get this
 * fragment. Finishing records completion before closing the host activity, and a back step moves
 * one page left.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.galtalin.android.R;
import co.galtalin.android.adapter.OnboardingPagerAdapter;
import co.galtalin.android.util.OnboardingUtils;

import me.relex.circleindicator.CircleIndicator;

public class OnboardingFragment extends android.support.v4.app.Fragment implements EvaluationMarker {

  OnboardingPagerAdapter adapter;
  private CircleIndicator indicator;
  private Button skipButton;
  Button nextButton;
  ViewPager viewPager;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.onboarding_fragment, null);
    viewPager = view.findViewById(R.id.viewpager);
    indicator = view.findViewById(R.id.indicator);
    skipButton = view.findViewById(R.id.skip_button);
    nextButton = view.findViewById(R.id.next_button);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The cast requires the host to be an AppCompatActivity.
    adapter = new OnboardingPagerAdapter((android.support.v7.app.AppCompatActivity) getActivity());
    viewPager.setAdapter(adapter);
    // Bound after setAdapter so the indicator is attached to a pager that already has its pages.
    indicator.setViewPager(viewPager);
    nextButton.setOnClickListener(new OnboardingNextClickListener(this));
    skipButton.setOnClickListener(new OnboardingFinishClickListener(this));
    viewPager.addOnPageChangeListener(new OnboardingPageChangeListener(this));
  }

  final void finishOnboarding() {
    Activity activity = getActivity();
    OnboardingUtils.markOnboardingCompleted(activity);
    activity.finish();
  }

  /**
   * Reports the back step as handled even on the first page, where the pager stays at page 0.
   */
  public boolean goToPreviousPage() {
    int page = viewPager.getCurrentItem();
    if (page > 0) {
      viewPager.setCurrentItem(page - 1, true);
    }
    return true;
  }
}
