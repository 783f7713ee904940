/*
 * Recycler adapter that shows WiFi providers as cards and opens the detail screen when one is
 * tapped. Each bind fills in the name, street, open or closed badge, an optional distance from the
 * device location and the evaluation summary icon, and attaches a listener from
 * createClickListener. That listener logs a Firebase VIEW_ITEM event and starts
 * WifiProviderDetailActivity with extras describing the provider. The device location is held in a
 * field that setLocation can replace; distances are computed from it at bind time and at click
 * time, and none are shown while it is null.
 */
package co.galtalin.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.android.activity.WifiProviderDetailActivity;
import co.galtalin.android.parcel.ParcelableLocation;
import co.galtalin.android.parcel.PlaceIdentifier;
import co.galtalin.android.parcel.evaluation.ParcelableProviderSummary;
import co.galtalin.android.widget.wifiicon.EvalSummaryIcon;
import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;
import co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier;
import co.galtalin.api.client.model.place.WifiProvider;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.ProviderViewHolder> {

    private static final Logger log = LoggerFactory.getLogger(ProviderAdapter.class);

    /**
     * May be null, in which case getItemCount returns 0.
     */
    private List<WifiProvider> providers;
    /**
     * Origin for distance calculations; while it is null, distances are hidden and not passed to
     * the detail screen.
     */
    private Location location;
    Activity activity;
    FirebaseAnalytics analytics;

    /**
     * The format strings are read once in the constructor so that binding a row does no resource
     * lookups.
     */
    private String distanceMilesFormat;
    private String distanceFeetFormat;
    private String distanceKilometersFormat;
    private String distanceMetersFormat;
    private String evalSummaryFormat;
    private String pendingEditsLabel;

    public ProviderAdapter(Activity activity, List<WifiProvider> providers, Location location) {
        this.activity = activity;
        this.analytics = FirebaseAnalytics.getInstance(activity);
        this.providers = providers;
        this.location = location;

        distanceMilesFormat = activity.getString(R.string.provider_list_item_distance_miles_unformatted);
        distanceFeetFormat = activity.getString(R.string.provider_list_item_distance_feet_unformatted);
        distanceKilometersFormat = activity.getString(R.string.provider_list_item_distance_kilometers_unformatted);
        distanceMetersFormat = activity.getString(R.string.provider_list_item_distance_meters_unformatted);
        evalSummaryFormat = activity.getString(R.string.provider_list_item_eval_summary_avg_unformatted);
        pendingEditsLabel = activity.getString(R.string.provider_list_item_name_pending_suggested_edits);
    }

    @Override
    public void onBindViewHolder(ProviderViewHolder holder, int position) {
        WifiProvider wifiProvider = providers.get(position);
        bindProvider(holder, wifiProvider, position);
    }

    @Override
    public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wifi_provider_list_item_cardview, parent, false);
        return new ProviderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (providers != null) {
            return providers.size();
        } else {
            return 0;
        }
    }

    /**
     * Setting a new location does not refresh any rows; rows already bound keep their old distance
     * until they are bound again.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public void bindProvider(ProviderViewHolder holder, WifiProvider provider, int position) {
        co.galtalin.api.client.model.place.Location displayLocation = provider.getDisplayLocation();

        DiscoveredPlaceAssociation placeAssoc = provider.getPrimaryPlaceAssociation();
        // Each link in the chain is null-checked because any of them may be missing. isOpenNow
        // returns a Boolean, and a null value means the state is unknown, in which case both
        // badges are hidden.
        if (placeAssoc != null && placeAssoc.getDiscoveredPlace() != null &&
                placeAssoc.getDiscoveredPlace().getOpeningHours() != null &&
                placeAssoc.getDiscoveredPlace().getOpeningHours().isOpenNow() != null) {
            // Unboxing is reached only after the null check above has passed.
            if (placeAssoc.getDiscoveredPlace().getOpeningHours().isOpenNow()) {
                holder.closedNowView.setVisibility(View.GONE);
                holder.openNowView.setVisibility(View.VISIBLE);
            } else {
                holder.openNowView.setVisibility(View.GONE);
                holder.closedNowView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.openNowView.setVisibility(View.GONE);
            holder.closedNowView.setVisibility(View.GONE);
        }

        // A provider with pending suggested edits shows a fixed label in place of its name.
        if (provider.hasPendingSuggestedEdits()) {
            holder.nameView.setText(pendingEditsLabel);
        } else {
            holder.nameView.setText(provider.getDisplayName());
        }
        holder.streetView.setText(displayLocation.getDisplayAddress1());

        Float distanceMeters = distanceMeters(provider.getDisplayLocation());
        if (distanceMeters != null) {
            // Example: 120 m is 120 / 1609.344 ≈ 0.0746 mi, which is under 0.1, so it shows as
            // 0.0746 × 5280 ≈ 393 ft after the int cast drops the fraction. 500 m is ≈ 0.311 mi
            // and uses the miles format. The switch point is 0.1 mi, about 161 m or 528 ft.
            double distanceMiles = distanceMeters.doubleValue() / 1609.344;
            if (distanceMiles < 0.1) {
                double distanceFeet = distanceMiles * 5280;
                holder.distanceView.setText(String.format(distanceFeetFormat, (int) distanceFeet));
            } else {
                holder.distanceView.setText(String.format(distanceMilesFormat, distanceMiles));
            }
            holder.distanceView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            holder.distanceView.setVisibility(View.INVISIBLE);
        }

        holder.evalSummaryView.setEvaluationSummary(provider.getEvaluationSummary());

        // A new listener is attached on every bind because holders are recycled across providers
        // and positions.
        holder.container.setOnClickListener(createClickListener(provider, position));
    }

    /**
     * Provider and position are captured at bind time, so the logged index is the position the row
     * had when it was bound.
     */
    public View.OnClickListener createClickListener(final WifiProvider provider, final int position) {
        return new View.OnClickListener() {
            @Override public void onClick(View v) {
                // track this item selection in analytics
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.INDEX, position);
                if (provider.getId() != null) {
                    // this is a wifi ratings provider and has an internal id
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, provider.getId().toString());
                    // add a place id if one is available
                    if (provider.getAssociatedPlaces() != null && !provider.getAssociatedPlaces().isEmpty()) {
                        // Every association is checked, and putString overwrites the key, so if
                        // several come from SOURCE_GOOGLE_PLACES the last one's place id is the
                        // one logged.
                        for (DiscoveredPlaceAssociation association : provider.getAssociatedPlaces()) {
                            if (association.getDiscoveredPlace() != null && association.getDiscoveredPlace().getPlaceIdentifier().getSourceId().equals(DiscoveredPlaceIdentifier.SOURCE_GOOGLE_PLACES)) {
                                bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, association.getDiscoveredPlace().getPlaceIdentifier().getPlaceId());
                            }
                        }
                    }
                } else {
                    // A provider without an internal id falls back to its fetchable identifier for
                    // the location id.
                    if (provider.getFetchablePlaceIdentifier().getSourceId().equals(DiscoveredPlaceIdentifier.SOURCE_GOOGLE_PLACES)) {
                        bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, provider.getFetchablePlaceIdentifier().getPlaceId());
                    }
                }
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, provider.getDisplayName());
                // getFetchablePlaceIdentifier is dereferenced here in both branches, so every
                // provider that reaches this listener must have one.
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, provider.getFetchablePlaceIdentifier().getSourceId());
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

                // Extras are keyed by full literal strings, and any reader must use identical
                // keys. The identifiers, the summary and the distance are optional and omitted
                // when unavailable.
                Intent detailIntent = new Intent(activity, WifiProviderDetailActivity.class);
                Bundle params = new Bundle();
                // The identifiers are wrapped in PlaceIdentifier so that they can be carried as
                // Parcelables in the Bundle.
                if (provider.getPlaceIdentifier() != null) {
                    params.putParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeIdentifier",
                            new PlaceIdentifier(provider.getPlaceIdentifier()));
                }
                if (provider.getPrimaryPlaceAssociation() != null && provider.getPrimaryPlaceAssociation().getDiscoveredPlace() != null) {
                    params.putParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.primaryPlaceAssocPlaceIdentifier",
                            new PlaceIdentifier(provider.getPrimaryPlaceAssociation().getDiscoveredPlace().getPlaceIdentifier()));
                }
                params.putString("co.galtalin.android.fragment.WifiProviderDetailFragment.placeName", provider.getDisplayName());
                if (provider.getEvaluationSummary() != null) {
                    params.putParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeEvalSummary",
                            new ParcelableProviderSummary(provider.getEvaluationSummary()));
                }
                // The location is added unconditionally, so it is present on every launch of the
                // detail screen.
                params.putParcelable("co.galtalin.android.fragment.WifiProviderDetailFragment.placeLocation",
                        new ParcelableLocation(provider.getDisplayLocation()));
                // The distance is recomputed at click time, so it reflects any location set
                // through setLocation after the row was bound.
                Float distanceMeters = distanceMeters(provider.getDisplayLocation());
                if (distanceMeters != null) {
                    params.putFloat("co.galtalin.android.fragment.WifiProviderDetailFragment.placeDistanceMeters",
                            distanceMeters);
                }
                detailIntent.putExtras(params);
                activity.startActivity(detailIntent);
            }
        };
    }

    /**
     * Returns metres as a boxed Float so that null can mean no device location is known.
     */
    private Float distanceMeters(co.galtalin.api.client.model.place.Location displayLocation) {
        if (this.location != null) {
            android.location.Location destination = new android.location.Location("");
            destination.setLatitude(displayLocation.getLatitude());
            destination.setLongitude(displayLocation.getLongitude());
            // Location.distanceTo returns the approximate distance in metres between the two
            // points.
            return this.location.distanceTo(destination);
        } else {
            return null;
        }
    }

    /**
     * Holds view references that are looked up once per inflated card, so binding avoids repeated
     * findViewById calls.
     */
    public static class ProviderViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public TextView nameView;
        public TextView streetView;
        public View openNowView;
        public View closedNowView;
        public TextView distanceView;
        public EvalSummaryIcon evalSummaryView;

        public ProviderViewHolder(View v) {
            super(v);

            container = (ViewGroup) v.findViewById(R.id.content_container);
            nameView = (TextView) v.findViewById(R.id.name);
            streetView = (TextView) v.findViewById(R.id.street);
            openNowView = v.findViewById(R.id.open_now);
            closedNowView = v.findViewById(R.id.closed_now);
            distanceView = (TextView) v.findViewById(R.id.distance);
            evalSummaryView = (EvalSummaryIcon) v.findViewById(R.id.wifi_rating_view);
        }
    }
}
