/*
 * Shows a swipeable pager of provider photos. The photo list, the starting page and the thumbnail
 * sizes come from the arguments bundle or, after recreation, from saved state. They are passed to
 * a PhotoPagerAdapter once the activity exists. onCreateView must run first so that the pager is
 * bound before onActivityCreated uses it, and onSaveInstanceState writes the same fields back.
 */
package co.galtalin.android.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import co.galtalin.android.R;
import co.galtalin.android.adapter.PhotoPagerAdapter;
import co.galtalin.android.parcel.image.SourcedParcelableImage;

public class WifiProviderPhotosPagerFragment extends android.support.v4.app.Fragment
{
	// Keys
	private static final String KEY_PHOTOS_LIST = "co.galtalin.android.fragment.WifiProviderPhotosPagerFragment.photosList";
	private static final String KEY_POSITION = "co.galtalin.android.fragment.WifiProviderPhotosPagerFragment.displayPosition";
	private static final String KEY_THUMB_WIDTH = "co.galtalin.android.fragment.WifiProviderPhotosPagerFragment.thumbWidth";
	private static final String KEY_THUMB_HEIGHT = "co.galtalin.android.fragment.WifiProviderPhotosPagerFragment.thumbHeight";
	
	// Photos list
	private ArrayList<SourcedParcelableImage> photos;
	private int displayPosition;
	private int thumbWidth;
	private int thumbHeight;
	
	// UI components
	private ViewPager viewPager;
	
	// Creates the fragment view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate layout
		View view = inflater.inflate(R.layout.wifi_provider_photos_pager_fragment, null);
		// The pager reference is kept for onActivityCreated, which sets its adapter.
		viewPager = (ViewPager) view.findViewById(R.id.photos_viewpager);
		
		return view;
	}
	
	// Restores the photos and sets up the pager
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Saved state takes precedence over the arguments bundle. With neither, photos stays null
		// and the position and sizes stay 0.
		if(savedInstanceState != null)
		{
			// Get data from state
			photos = savedInstanceState.getParcelableArrayList(KEY_PHOTOS_LIST);
			// The explicit default of 0 matches what getInt returns for a missing key anyway.
			displayPosition = savedInstanceState.getInt(KEY_POSITION, 0);
			thumbWidth = savedInstanceState.getInt(KEY_THUMB_WIDTH);
			thumbHeight = savedInstanceState.getInt(KEY_THUMB_HEIGHT);
		}
		else if(getArguments() != null)
		{
			Bundle args = getArguments();

			// Get data from bundle
			photos = args.getParcelableArrayList(KEY_PHOTOS_LIST);
			displayPosition = args.getInt(KEY_POSITION);
			thumbWidth = args.getInt(KEY_THUMB_WIDTH);
			thumbHeight = args.getInt(KEY_THUMB_HEIGHT);
		}
		
		// Build UI components
		PhotoPagerAdapter adapter = new PhotoPagerAdapter(getActivity(), photos, thumbWidth, thumbHeight);
		viewPager.setAdapter(adapter);
		// setCurrentItem is skipped for 0 or less; a position of 3 opens the fourth photo.
		if(displayPosition > 0)
		{
			viewPager.setCurrentItem(displayPosition);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// This lets the fragment take part in the host's options menu.
		setHasOptionsMenu(true);
	}
	
	// Saves the photos and display state
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Nothing is written when photos is null, so a recreated fragment reads null photos and
		// zero sizes from the saved state.
		if(photos != null)
		{
			outState.putParcelableArrayList(KEY_PHOTOS_LIST, photos);
			outState.putInt(KEY_POSITION, displayPosition);
			outState.putInt(KEY_THUMB_WIDTH, thumbWidth);
			outState.putInt(KEY_THUMB_HEIGHT, thumbHeight);
		}
	}
}
