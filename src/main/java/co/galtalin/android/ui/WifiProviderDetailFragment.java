/*
 * Shows the detail screen for one wi-fi place: evaluation icons, address and distance, a lite map,
 * and place details such as price, type, hours, phone, website, photos and rating. onCreateView
 * binds every view into fields, then onActivityCreated reads the place data from saved state or
 * arguments, fills what is already known, starts the map and calls loadPlace. loadPlace picks a
 * network service from the identifiers and enqueues the request with a callback object that holds
 * this fragment. populatePlaceDetails fills the details from the wifiProvider field, which this
 * class never assigns, so it must be set before that call. Clicks on the hours row and the retry
 * button come back through onClick, and onSaveInstanceState writes the place fields under the keys
 * read on restore.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import co.galtalin.android.R;
import co.galtalin.android.GaltaLinApplication;
import co.galtalin.android.adapter.ThumbnailAdapter;
import co.galtalin.android.parcel.ParcelableLocation;
import co.galtalin.android.parcel.PlaceIdentifier;
import co.galtalin.android.parcel.evaluation.ParcelableProviderSummary;
import co.galtalin.android.util.MapUtils;
import co.galtalin.android.util.PlaceType;
import co.galtalin.android.util.PlaceTypeTransformer;
import co.galtalin.android.widget.wifiicon.DownloadIcon;
import co.galtalin.android.widget.wifiicon.EvalCumulativeRatingIcon;
import co.galtalin.android.widget.wifiicon.PingIcon;
import co.galtalin.android.widget.wifiicon.UploadIcon;
import co.galtalin.api.client.model.place.DiscoveredPlace;
import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;
import co.galtalin.api.client.model.place.PlaceOpeningHours;
import co.galtalin.api.client.model.place.WifiProvider;
import co.galtalin.api.client.model.place.image.SourcedImage;
import co.galtalin.api.client.model.place.rating.RatingSummary;
import co.galtalin.api.client.service.DiscoveredPlaceService;
import co.galtalin.api.client.service.WifiProviderService;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detail for a wi-fi provider.
 */
public class WifiProviderDetailFragment extends Fragment
implements View.OnClickListener, OnMapReadyCallback {

	private static final Logger LOG = LoggerFactory.getLogger(
			WifiProviderDetailFragment.class);

	/**
	 * Formats the place rating to one decimal place, e.g. 4.36 becomes "4.4", with the separator
	 * taken from the default locale.
	 */
	private final String ratingFormat = "%.1f";

	/**
	 * The place fields below come from saved state or fragment arguments in onActivityCreated and
	 * are written back in onSaveInstanceState; the view fields after them are bound in
	 * onCreateView.
	 */
	private PlaceIdentifier placeIdentifier;
	private PlaceIdentifier primaryPlaceIdentifier;
	private String placeName;
	private ParcelableProviderSummary placeEvalSummary;
	private ParcelableLocation placeLocation;
	/**
	 * Distance to the place in metres; null or any value of -1 or below hides the distance text,
	 * and a missing key reads back as -1.
	 */
	private Float placeDistanceMeters;

	private boolean initialized;
	private View rootView;
	/**
	 * Visible while a fetch runs; loadPlace shows it and populatePlaceDetails hides it again.
	 */
	View loadingSpinner;
	private View evalSummariesWrapper;
	private View noEvalSummariesWrapper;
	private EvalCumulativeRatingIcon evalCumulativeRatingIcon;
	private DownloadIcon downloadIcon;
	private UploadIcon uploadIcon;
	private PingIcon pingIcon;
	private TextView distanceText;
	View directionsIcon;
	View mapContainer;
	private View providerDetailsWrapper;
	private View openHoursRow;
	private View openClosedWrapper;
	private ViewGroup openHoursContainer;
	private View googleRatingWrapper;
	/**
	 * True while the full weekly hours list is shown instead of today's open/closed summary; set
	 * false in onCreate and flipped on each tap of the hours row.
	 */
	private boolean hoursExpanded;
	/**
	 * Top and bottom padding, in pixels, for each generated weekday line.
	 */
	private int hoursPaddingPx;
	private RecyclerView photoThumbsView;
	private View photoThumbsWrapper;
	/**
	 * Shown when loadPlace finds no identifier it can fetch with; its retry button calls loadPlace
	 * again.
	 */
	View fetchingErrorWrapper;
	private Toolbar toolbar;
	/**
	 * White favourite drawables, outlined and filled, loaded in onActivityCreated.
	 */
	private Drawable favoriteBorderIcon;
	private Drawable favoriteIcon;

	/**
	 * Set only once onMapReady runs; null before that.
	 */
	GoogleMap googleMap;

	/**
	 * Read by populatePlaceDetails; never assigned in this class, so it must be set before that
	 * method is called.
	 */
	WifiProvider wifiProvider;
	private String distanceMilesFormat;
	private String distanceFeetFormat;
	private String distanceKilometersFormat;
	private String distanceMetersFormat;

	/**
	 * System clipboard service, obtained in onActivityCreated.
	 */
	ClipboardManager clipboardManager;

	/**
	 * Time format from the device settings, used for today's open and close times.
	 */
	private DateFormat timeFormat;

	public WifiProviderDetailFragment() {
	}

	/**
	 * Shows the four evaluation icons only when a summary with a cumulative rating exists,
	 * otherwise the no-evaluations view. Both wrappers are set on every call, so exactly one of
	 * them ends up visible.
	 */
	private void updateEvaluationSummary() {
		if (placeEvalSummary == null || placeEvalSummary.getCumulativeRating() == null) {
			evalSummariesWrapper.setVisibility(View.GONE);
			noEvalSummariesWrapper.setVisibility(View.VISIBLE);
			return;
		}

		evalCumulativeRatingIcon.setEvaluationSummary(placeEvalSummary);
		downloadIcon.setEvaluationSummary(placeEvalSummary);
		uploadIcon.setEvaluationSummary(placeEvalSummary);
		pingIcon.setEvaluationSummary(placeEvalSummary);

		noEvalSummariesWrapper.setVisibility(View.GONE);
		evalSummariesWrapper.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the details section from the provider's primary place. With no primary place
	 * association or no discovered place, the details and rating are hidden and the spinner
	 * stopped, though the title may already have changed. Each section sets both its content and
	 * its visibility, so a second call after a retry replaces the first.
	 */
	final void populatePlaceDetails() {
		// The title switches to the provider's display name when it is not empty.
		if (wifiProvider.getDisplayName() != null
				&& !wifiProvider.getDisplayName().isEmpty()) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.setTitle(wifiProvider.getDisplayName());
			}
		}

		DiscoveredPlaceAssociation primaryPlaceAssoc = wifiProvider.getPrimaryPlaceAssociation();
		if (primaryPlaceAssoc == null || primaryPlaceAssoc.getDiscoveredPlace() == null) {
			providerDetailsWrapper.setVisibility(View.GONE);
			googleRatingWrapper.setVisibility(View.GONE);
			loadingSpinner.setVisibility(View.GONE);
			return;
		}
		DiscoveredPlace discoveredPlace = primaryPlaceAssoc.getDiscoveredPlace();

		// Views below are created from this context; when the fragment is detached it is null and
		// every view is left as it is.
		Context context = getContext();
		if (context == null) { return; }

		// The row shows when either a price level or a type list exists; the missing half goes
		// INVISIBLE, keeping its space, while the whole row goes GONE when both are missing.
		if (discoveredPlace.getPriceLevel() != null || discoveredPlace.getTypes() != null) {
			rootView.findViewById(R.id.place_rating_type_row).setVisibility(View.VISIBLE);
			ViewGroup priceRatingContainer = (ViewGroup) rootView.findViewById(R.id.price_rating_container);
			//Price Ratings
			if (discoveredPlace.getPriceLevel() != null) {
				// Clearing first keeps a repeat call from adding icons twice. The price level is
				// truncated to an int and drawn as that many currency icons, e.g. 3 gives three
				// icons; 0 leaves the container visible but empty.
				priceRatingContainer.removeAllViews();
				int priceLevel = (int) discoveredPlace.getPriceLevel();
				for(int i = 0; i < priceLevel; i++) {
					ImageView imageView = new ImageView(context);
					imageView.setImageResource(R.drawable.ic_currency_usd_grey600_24dp);
					priceRatingContainer.addView(imageView);
				}
				priceRatingContainer.setVisibility(View.VISIBLE);
			} else {
				priceRatingContainer.setVisibility(View.INVISIBLE);
			}

			TextView placeType = (TextView) rootView.findViewById(R.id.place_type);
			if (discoveredPlace.getTypes() != null && !discoveredPlace.getTypes().isEmpty()) {
				PlaceTypeTransformer typeTransformer = new PlaceTypeTransformer();
				// Only the first type the transformer returns is shown; if it maps none of them,
				// the type text is hidden.
				List<PlaceType> placesTypes = typeTransformer.transform(discoveredPlace.getTypes());
				if (!placesTypes.isEmpty()) {
					placeType.setText(placesTypes.get(0).getLabel());
					placeType.setVisibility(View.VISIBLE);
				} else {
					placeType.setVisibility(View.INVISIBLE);
				}
			} else {
				placeType.setVisibility(View.INVISIBLE);
			}
		} else {
			rootView.findViewById(R.id.place_rating_type_row).setVisibility(View.GONE);
		}

		//Opening Hours
		if (discoveredPlace.getOpeningHours() != null && discoveredPlace.getOpeningHours().isOpenNow() != null) {
			// The hours row needs an open-now flag; without one the whole row is hidden even if
			// weekday texts exist.
			PlaceOpeningHours openingHours = discoveredPlace.getOpeningHours();
			//TODO:Abstract this out
			PlaceOpeningHours.OpenPeriod openPeriod = openingHours.getOpenPeriod(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

			//We set up the today text regardless of whether it will be shown
			StringBuilder timeString = new StringBuilder();
			// Today's period is looked up by Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for
			// Saturday. The range text, e.g. "9:00 AM - 5:00 PM" in a 12-hour locale, is built
			// only when both open and close times exist and stays empty otherwise.
			if (openPeriod != null && openPeriod.getOpen() != null && openPeriod.getClose() != null) {
				timeString.append(timeFormat.format(openPeriod.getOpen().getTime()));
				timeString.append(" - ");
				timeString.append(timeFormat.format(openPeriod.getClose().getTime()));
			}
			TextView openTimeNowText = (TextView) openClosedWrapper.findViewById(R.id.open_time_now);
			openTimeNowText.setText(timeString.toString());


			// isOpenNow() is known non-null from the check above, so unboxing it here cannot
			// throw.
			if (openingHours.isOpenNow()) {
				openHoursRow.findViewById(R.id.closed_now).setVisibility(View.GONE);
				openHoursRow.findViewById(R.id.open_now).setVisibility(View.VISIBLE);
			} else {
				openHoursRow.findViewById(R.id.open_now).setVisibility(View.GONE);
				openHoursRow.findViewById(R.id.closed_now).setVisibility(View.VISIBLE);
			}

			// Builds the expanded weekday list now; which of it and the summary shows is left to
			// toggleOpenHours.
			populateOpeningHours(context, openingHours);
			openHoursRow.setVisibility(View.VISIBLE);
		} else {
			openHoursRow.setVisibility(View.GONE);
		}

		//Phone
		View phoneWrapper = providerDetailsWrapper.findViewById(R.id.phone_row);
		// A tap goes to PhoneClickListener and a long press to ClipboardCopyListener, with a clip
		// labelled "phone" and a toast built once here; each call attaches fresh listeners.
		if (discoveredPlace.getPhone() != null) {
			TextView phoneText = (TextView) phoneWrapper.findViewById(R.id.phone);
			phoneText.setText(discoveredPlace.getPhone());
			phoneWrapper.setOnClickListener(new PhoneClickListener(this, discoveredPlace));
			Resources resources = context.getResources();
			ClipData phoneClipData = ClipData.newPlainText("phone", discoveredPlace.getPhone());
			Toast phoneToast = Toast.makeText(context, resources.getString(R.string.provider_details_phone_clipboard_toast), Toast.LENGTH_SHORT);
			phoneWrapper.setOnLongClickListener(new ClipboardCopyListener(this, phoneClipData, phoneToast));
			phoneWrapper.setVisibility(View.VISIBLE);
		} else {
			phoneWrapper.setVisibility(View.GONE);
		}

		//Website
		View websiteWrapper = providerDetailsWrapper.findViewById(R.id.website_row);
		// Same pattern as the phone row: a tap goes through WebsiteClickListener and a long press
		// copies the website text under the label "website".
		if (discoveredPlace.getWebsite() != null) {
			TextView websiteText = (TextView) websiteWrapper.findViewById(R.id.url);
			websiteText.setText(discoveredPlace.getWebsite());
			websiteWrapper.setOnClickListener(new WebsiteClickListener(this, discoveredPlace));
			//Clipboard
			Resources resources = context.getResources();
			ClipData websiteClipData = ClipData.newPlainText("website", discoveredPlace.getWebsite());
			Toast websiteToast = Toast.makeText(context, resources.getString(R.string.provider_details_website_clipboard_toast), Toast.LENGTH_SHORT);
			websiteWrapper.setOnLongClickListener(new ClipboardCopyListener(this, websiteClipData, websiteToast));
			websiteWrapper.setVisibility(View.VISIBLE);
		} else {
			websiteWrapper.setVisibility(View.GONE);
		}

		//Photos
		List<SourcedImage> photos = discoveredPlace.getPhotos();
		// A new ThumbnailAdapter replaces any earlier one on each call; a null or empty photo list
		// hides the strip.
		if (photos != null && !photos.isEmpty()) {
			ThumbnailAdapter adapter = new ThumbnailAdapter(context, photos);
			photoThumbsView.setAdapter(adapter);
			photoThumbsWrapper.setVisibility(View.VISIBLE);
		} else {
			photoThumbsWrapper.setVisibility(View.GONE);
		}

		//Rating
		RatingSummary ratingSummary = discoveredPlace.getRatingSummary();
		// The rating bar and its text show the same average; ratingFormat rounds the text to one
		// decimal.
		if (ratingSummary == null || ratingSummary.getRatingAverage() == null) {
			googleRatingWrapper.setVisibility(View.GONE);

		} else {
			float rating = ratingSummary.getRatingAverage().floatValue();

			RatingBar ratingBar = (RatingBar)rootView.findViewById(R.id.rating_bar);
			ratingBar.setRating(rating);
			TextView ratingStarText = (TextView) rootView.findViewById(R.id.rating_star_text);
			ratingStarText.setText(String.format(ratingFormat, rating));
			googleRatingWrapper.setVisibility(View.VISIBLE);
		}
		// Reached only when the primary place exists; the spinner is hidden and the details shown
		// together.
		loadingSpinner.setVisibility(View.GONE);
		providerDetailsWrapper.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets to the loading state, then chooses a fetch. A place identifier from the
	 * SOURCE_WIFI_RATINGS source with a non-empty id is fetched through WifiProviderService by
	 * that id parsed as a long, e.g. "42" becomes 42. Otherwise a primary place identifier is
	 * fetched by source and id through DiscoveredPlaceService. With neither, the spinner gives way
	 * to the error view at once. Requests are enqueued, so results arrive later through the
	 * callback objects given this fragment.
	 */
	private void loadPlace() {
		providerDetailsWrapper.setVisibility(View.GONE);
		fetchingErrorWrapper.setVisibility(View.GONE);
		loadingSpinner.setVisibility(View.VISIBLE);

		// getActivity() is used without a null check, so this must run while attached, as it does
		// from onActivityCreated and from the retry click.
		GaltaLinApplication galtaLinApplication = (GaltaLinApplication) getActivity().getApplication();
		retrofit2.Retrofit retrofit = galtaLinApplication.getApiClient();

		if (placeIdentifier != null && PlaceIdentifier.SOURCE_WIFI_RATINGS.equals(placeIdentifier.getSourceId()) &&
				placeIdentifier.getPlaceId() != null && !placeIdentifier.getPlaceId().isEmpty()) {
			retrofit.create(WifiProviderService.class)
					.getProvider(Long.parseLong(placeIdentifier.getPlaceId()))
					.enqueue(new WifiProviderCallback(this));
		} else if (primaryPlaceIdentifier != null) {
			retrofit.create(DiscoveredPlaceService.class)
					.getPlace(primaryPlaceIdentifier.getSourceId(), primaryPlaceIdentifier.getPlaceId())
					.enqueue(new DiscoveredPlaceCallback(this));
		} else {
			loadingSpinner.setVisibility(View.GONE);
			fetchingErrorWrapper.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds one TextView per weekday string, clearing old rows first so reloads don't duplicate
	 * them; each row gets the hours padding and text style. The weekday list must be non-null,
	 * since it is iterated directly.
	 */
	private void populateOpeningHours(Context context, PlaceOpeningHours openingHours) {
		openHoursContainer.removeAllViews();
		List<String> weekdayTexts = openingHours.getWeekdayTexts();
		for (String weekdayText : weekdayTexts) {
			TextView textView = new TextView(context);
			textView.setPadding(0, hoursPaddingPx, 0, hoursPaddingPx);
			TextViewCompat.setTextAppearance(textView,
					R.style.GaltaLin_WifiProviderDetail_Info_Hours);
			textView.setText(weekdayText);
			openHoursContainer.addView(textView);
		}
	}

	/**
	 * Swaps the summary and the full list. From the starting state hoursExpanded is false, so the
	 * first tap shows the full list and sets it true, and the next tap reverses both.
	 */
	private void toggleOpenHours() {
		if (hoursExpanded) {
			openHoursContainer.setVisibility(View.GONE);
			openClosedWrapper.setVisibility(View.VISIBLE);
		} else {
			openClosedWrapper.setVisibility(View.GONE);
			openHoursContainer.setVisibility(View.VISIBLE);
		}

		hoursExpanded = !hoursExpanded;
	}

	/**
	 * Fills the address text, the distance and the tap and long-press handlers of the location
	 * overlay. placeLocation must be non-null, as it is dereferenced without checks; the method
	 * returns early only when detached.
	 */
	private void bindLocation() {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		//Location
		View locationWrapper = rootView.findViewById(R.id.location_address_wrapper);
		TextView streetText = (TextView) locationWrapper.findViewById(R.id.street);
		TextView cityStateText = (TextView) locationWrapper.findViewById(R.id.city_state);
		streetText.setText(placeLocation.getDisplayAddress1());
		cityStateText.setText(placeLocation.getDisplayAddress2());

		updateDistance();

		// Clipboard text is "latitude , longitude", e.g. 40.7 and -74.0 give "40.7 , -74.0".
		String locationCentroidString = placeLocation.getLatitude() + " , " + placeLocation.getLongitude();

		//Location Clipboard
		View locationClickableOverlay = rootView.findViewById(R.id.location_clickable_overlay);
		// MapUtils builds the tap handler from the name, location and primary place identifier;
		// the long press copies the coordinates instead.
		View.OnClickListener locationClickListener = MapUtils.createLocationClickListener(activity, placeName, placeLocation, primaryPlaceIdentifier);
		locationClickableOverlay.setOnClickListener(locationClickListener);

		Context context = getContext();
		Resources resources = context.getResources();
		ClipData locationClipData = ClipData.newPlainText("coordinates", locationCentroidString);
		Toast locationToast = Toast.makeText(context, resources.getString(R.string.provider_details_location_clipboard_toast), Toast.LENGTH_SHORT);
		locationClickableOverlay.setOnLongClickListener(new ClipboardCopyListener(this, locationClipData, locationToast));
	}

	/**
	 * Divides the stored metres by 1609.344, the metres in a mile. Below 0.1 mile (about 161 m) it
	 * shows whole feet: 100 m is 0.0621 mile, times 5280 is 328.08, truncated to 328. From 0.1
	 * mile up it shows miles, e.g. 500 m gives 0.3107 to the miles format. The format strings must
	 * be loaded first, which onActivityCreated does before bindLocation.
	 */
	private void updateDistance() {
		//Distance
		if (placeDistanceMeters != null && placeDistanceMeters > -1) {
			Location providerLocation = new Location("");
			providerLocation.setLatitude(placeLocation.getLatitude());
			providerLocation.setLongitude(placeLocation.getLongitude());
			double distanceInMiles = placeDistanceMeters / 1609.344;

			if (distanceInMiles < 0.1) {
				int distanceInFeet = (int) (5280 * distanceInMiles);
				distanceText.setText(String.format(distanceFeetFormat, distanceInFeet));
			} else {
				distanceText.setText(String.format(distanceMilesFormat, distanceInMiles));
			}
			distanceText.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the text's space in the layout.
			distanceText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Dispatches by view id; onCreateView registers this fragment only on the hours row and the
	 * retry button, and any other id does nothing.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.open_hours_row: {
				toggleOpenHours();
				break;
			}
			case R.id.fetching_error_retry_button: {
				loadPlace();
				break;
			}
		}
	}


	/**
	 * Runs after onCreateView, so every view field is bound. The formats, time format and
	 * clipboard are loaded before updateEvaluationSummary and bindLocation use them, and loadPlace
	 * comes last, after everything populatePlaceDetails reads has been set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state takes precedence over the arguments. Keys must match those written when
		// saving. An absent distance reads back as -1, which hides it.
		if (savedInstanceState != null) {
			placeIdentifier = savedInstanceState.getParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeIdentifier");
			primaryPlaceIdentifier = savedInstanceState.getParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.primaryPlaceAssocPlaceIdentifier");
			placeName = savedInstanceState.getString("co.galtalin.android.fragment.WifiProviderDetailFragment.placeName");
			placeEvalSummary = savedInstanceState.getParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeEvalSummary");
			placeLocation = savedInstanceState.getParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeLocation");
			placeDistanceMeters = savedInstanceState.getFloat("co.galtalin.android.fragment.WifiProviderDetailFragment.placeDistanceMeters", -1);
		} else if (getArguments() != null) {
			Bundle arguments = getArguments();
			placeIdentifier = arguments.getParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeIdentifier");
			primaryPlaceIdentifier = arguments.getParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.primaryPlaceAssocPlaceIdentifier");
			placeName = arguments.getString("co.galtalin.android.fragment.WifiProviderDetailFragment.placeName");
			placeEvalSummary = arguments.getParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeEvalSummary");
			placeLocation = arguments.getParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeLocation");
			placeDistanceMeters = arguments.getFloat("co.galtalin.android.fragment.WifiProviderDetailFragment.placeDistanceMeters", -1);
		}

		// The layout's toolbar becomes the support action bar with an up arrow; the host must be
		// an AppCompatActivity, or the cast throws.
		AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
		compatActivity.setSupportActionBar(toolbar);
		ActionBar toolbarActionBar = compatActivity.getSupportActionBar();
		toolbarActionBar.setDisplayHomeAsUpEnabled(true);

		// Follows the device's 12- or 24-hour setting.
		timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());

		clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

		Resources resources = getResources();
		favoriteBorderIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_favorite_border_white_24dp, null);
		favoriteIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_favorite_white_24dp, null);

		hoursPaddingPx = resources.getDimensionPixelSize(R.dimen.provider_detail_info_hours_padding_top_bottom);

		distanceMilesFormat = resources.getString(R.string.provider_list_item_distance_miles_unformatted);
		distanceFeetFormat = resources.getString(R.string.provider_list_item_distance_feet_unformatted);
		//TODO:I18N for this distance
		distanceKilometersFormat = resources.getString(R.string.provider_list_item_distance_kilometers_unformatted);
		distanceMetersFormat = resources.getString(R.string.provider_list_item_distance_meters_unformatted);

		// Initial title from the passed name, or a fallback string when it is null or empty.
		if (placeName != null && !placeName.isEmpty()) {
			getActivity().setTitle(placeName);
		} else {
			getActivity().setTitle(getString(R.string.provider_details_name_unknown));
		}

		updateEvaluationSummary();
		bindLocation();

		//Map of the place location
		GoogleMapOptions mapOptions = new GoogleMapOptions();
		// A lite-mode map is placed as a child fragment in the map container; getMapAsync later
		// calls onMapReady on this fragment.
		mapOptions.mapType(1);
		mapOptions.liteMode(true);
		SupportMapFragment mapFragment = SupportMapFragment.newInstance(mapOptions);
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.mapfragment_container, mapFragment);
		transaction.commit();
		mapFragment.getMapAsync(this);

		loadPlace();
	}

	/**
	 * Resets the hours toggle so each new instance starts on the open/closed summary, and asks for
	 * an options menu.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		initialized = false;
		hoursExpanded = false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Nothing is saved until a place or primary place identifier exists. The keys must match the
		// ones read when restoring.
		if (placeIdentifier != null || primaryPlaceIdentifier != null) {
			savedInstanceState.putParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeIdentifier", placeIdentifier);
			savedInstanceState.putParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.primaryPlaceAssocPlaceIdentifier", primaryPlaceIdentifier);
			savedInstanceState.putString("co.galtalin.android.fragment.WifiProviderDetailFragment.placeName", placeName);
			savedInstanceState.putParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeEvalSummary", placeEvalSummary);
			savedInstanceState.putParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeLocation", placeLocation);
			savedInstanceState.putFloat("co.galtalin.android.fragment.WifiProviderDetailFragment.placeDistanceMeters", placeDistanceMeters);
		}
	}

	/**
	 * Inflates the layout and binds the view fields once; later methods use these fields without
	 * looking them up again, apart from a few rows found by id when they are filled.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.wifi_provider_detail_fragment, null);

		//Bind views
		loadingSpinner = rootView.findViewById(R.id.loading_spinner);

		evalSummariesWrapper = rootView.findViewById(R.id.eval_summaries_wrapper);
		noEvalSummariesWrapper = rootView.findViewById(R.id.no_eval_summaries_wrapper);
		evalCumulativeRatingIcon = (EvalCumulativeRatingIcon) rootView.findViewById(R.id.eval_cumulative_rating_icon);
		downloadIcon = (DownloadIcon) rootView.findViewById(R.id.download_icon);
		uploadIcon = (UploadIcon) rootView.findViewById(R.id.upload_icon);
		pingIcon = (PingIcon) rootView.findViewById(R.id.ping_icon);
		distanceText = (TextView) rootView.findViewById(R.id.distance);

		providerDetailsWrapper = rootView.findViewById(R.id.provider_details_wrapper);
		openHoursRow = rootView.findViewById(R.id.open_hours_row);
		openClosedWrapper = rootView.findViewById(R.id.open_closed_wrapper);
		openHoursContainer = (ViewGroup) rootView.findViewById(R.id.open_hours);
		mapContainer = rootView.findViewById(R.id.mapfragment_container);
		directionsIcon = rootView.findViewById(R.id.directions_icon);
		googleRatingWrapper = rootView.findViewById(R.id.google_rating_wrapper);

		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		photoThumbsWrapper = rootView.findViewById(R.id.photo_thumbs_wrapper);
		photoThumbsView = (RecyclerView) rootView.findViewById(R.id.photo_thumbs_recyclerview);
		fetchingErrorWrapper = rootView.findViewById(R.id.fetching_error_wrapper);

		//Photos
		photoThumbsView.setHasFixedSize(true);
		// Photos scroll horizontally in a fixed-size list with a divider drawable between
		// thumbnails.
		Context context = getContext();
		LinearLayoutManager photoLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		photoThumbsView.setLayoutManager(photoLayoutManager);
		DividerItemDecoration horizontalDecoration = new DividerItemDecoration(context, photoLayoutManager.getOrientation());
		horizontalDecoration.setDrawable(getResources().getDrawable(R.drawable.thumb_horizontal_divider));
		photoThumbsView.addItemDecoration(horizontalDecoration);

		//Bind listeners
		openHoursRow.setOnClickListener(this);

		// Both clickable views route to onClick in this fragment.
		rootView.findViewById(R.id.fetching_error_retry_button).setOnClickListener(this);

		return rootView;
	}

	/**
	 * Disables the map toolbar, drops a marker on the place and centres the camera on it, then
	 * hands the same point to MapLoadedCallback. placeLocation must be set, as it is for
	 * bindLocation.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.getUiSettings().setMapToolbarEnabled(false);

		LatLng placeLatLng = new LatLng(placeLocation.getLatitude(), placeLocation.getLongitude());
		this.googleMap.addMarker(new MarkerOptions().position(placeLatLng));
		this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(placeLatLng, 16));

		googleMap.setOnMapLoadedCallback(new MapLoadedCallback(this, placeLatLng));
	}

}
