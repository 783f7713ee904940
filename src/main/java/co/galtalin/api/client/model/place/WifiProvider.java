package co.galtalin.api.client.model.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.galtalin.api.client.model.place.image.SourcedImage;
import co.galtalin.api.client.model.place.network.WifiNetwork;
import co.galtalin.api.client.model.place.network.eval.ProviderEvaluationSummary;
import co.galtalin.api.client.model.place.rating.RatingSummary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Wi-Fi provider, an organization that has access points in one or more physical locations.
 * <p>
 * A Wi-Fi provider is associated with one or more individual discovered places in the external
 * source systems. One of these places can be marked as the "primary" one. The primary discovered
 * place supplies display information such as name, location, photos and rating summary.
 */
public class WifiProvider extends DiscoveredPlace {
  /**
   * Summary of current evaluation state.
   */
  @Expose(serialize=false) @SerializedName("eval_summary")
  private ProviderEvaluationSummary evaluationSummary;
  
  /**
   * The Wi-Fi networks belonging to this provider.
   */
  @Expose @SerializedName("wifi_networks")
  private List<WifiNetwork> wifiNetworks = new ArrayList<WifiNetwork>();
  
  /**
   * The external system associations for this particular provider.
   */
  @Expose @SerializedName("assoc_places")
  private List<DiscoveredPlaceAssociation> associatedPlaces = new ArrayList<DiscoveredPlaceAssociation>();
  
  /**
   * Pending suggested edits, if there are any.
   */
  @Expose(serialize=false) @SerializedName("provider_suggested_edits")
  private List<SuggestedEdit> suggestedEdits = new ArrayList<SuggestedEdit>();

  /**
   * Cached reference to the primary place association. It is reset whenever
   * {@link #associatedPlaces} or {@link #suggestedEdits} are set, and avoids repeating the primary
   * place association search in {@link #getPrimaryPlaceAssociation()}.
   */
  @Expose(serialize=false, deserialize=false)
  private DiscoveredPlaceAssociation primaryPlaceAssociation = null;
  
  /**
   * Flag to check whether the primary place has been evaluated, since it's possible that there are
   * no primary places.
   */
  @Expose(serialize=false, deserialize=false)
  private boolean haveEvaluatedPrimaryPlace = false;
  
  /**
   * Every list field starts empty rather than null. They become null only through a setter, which
   * is why readers still null-check them.
   */
  public WifiProvider() {}
  
  /**
   * Create a Wi-Fi provider as a wrapper around a single associated place.
   * 
   * @param association the associated place on which to base the Wi-Fi provider object.
   */
  public WifiProvider(DiscoveredPlaceAssociation association) {
    this();
    // Whether this wrapped association counts as primary depends only on its own flag; this
    // constructor doesn't set it.
    this.associatedPlaces.add(association);
  }
  

  /**
   * Get the list of associated places for this provider.
   * 
   * @return the list of associated places, or <code>null</code> if none has been set.
   */
  public List<DiscoveredPlaceAssociation> getAssociatedPlaces() {
    return associatedPlaces;
  }
  
  /**
   * Get the location of the primary place's discovered place, falling back to the location of this
   * provider.
   * 
   * @return the display location.
   */
  public Location getDisplayLocation() {
    // The primary place's location wins over this provider's own location, the reverse of the name
    // lookup in getDisplayName().
    DiscoveredPlaceAssociation primaryAssociation = getPrimaryPlaceAssociation();
    Location location = null;
    
    if (primaryAssociation != null && primaryAssociation.getDiscoveredPlace() != null) {
      location = primaryAssociation.getDiscoveredPlace().getLocation();
    }
    
    // A primary place with no location falls back to the provider's own location, which may also
    // be null.
    return location == null ? getLocation() : location;
  }

  /**
   * Gets the name of the Wi-Fi provider, by attempting to first directly reference the name cached
   * in the provider object itself, and if that doesn't exist, from the primary place association
   * (if present). Returns <code>null</code> if there is a pending suggested edit.
   * 
   * @return name if not <code>null</code>, otherwise the name of the association, or
   * <code>null</code> if the primary place association is not set, or the name is not set.
   */
  public String getDisplayName() {
    // Pending edits hide the name entirely, even when this provider has its own name set.
    if (hasPendingSuggestedEdits()) { return null; }
    String displayName = getName();
    
    // An empty name is treated like a missing one and falls back to the primary place's name.
    if (displayName == null || displayName.isEmpty()) {
      DiscoveredPlaceAssociation primaryPlaceAssociation = getPrimaryPlaceAssociation();
      
      if (primaryPlaceAssociation != null && primaryPlaceAssociation.getDiscoveredPlace() != null) {
        displayName = primaryPlaceAssociation.getDiscoveredPlace().getName();
      }
    }
    
    return displayName;
  }
  
  /**
   * Get photos from the primary place's discovered place information.
   * 
   * @return a list of sourced images from the primary place's discovered place, or
   * <code>null</code> if there is no primary place.
   */
  public List<SourcedImage> getDisplayPhotos() {
    DiscoveredPlaceAssociation primaryPlaceAssociation = getPrimaryPlaceAssociation();
    
    if (primaryPlaceAssociation != null && primaryPlaceAssociation.getDiscoveredPlace() != null) {
      // Returns the discovered place's own list, not a copy, so callers share it.
      return primaryPlaceAssociation.getDiscoveredPlace().getPhotos();
    }
    return null;
  }
  
  /**
   * Returns the {@link RatingSummary} for this Wi-Fi provider from the discovered place source for
   * the primary place (if present).
   * 
   * @return Summary of ratings, or <code>null</code> if there are no ratings, or there is no
   * associated primary place.
   * 
   * @see {@link DiscoveredPlace#getRatingSummary()}
   */
  public RatingSummary getDisplayRatingSummary() {
    DiscoveredPlaceAssociation association = getPrimaryPlaceAssociation();
    
    // Null when there is no primary association, when it has no discovered place, or when there
    // are pending suggested edits.
    return association == null || association.getDiscoveredPlace() == null ? null : association.getDiscoveredPlace().getRatingSummary();
  }
  
  /**
   * Get the thumbnail for this Wi-Fi provider, which is the first photo from the primary place's
   * discovered place information, if present.
   * 
   * @return the first sourced image if there is one present for the discovered place or
   * <code>null</code> if not.
   */
  public SourcedImage getDisplayThumbnail() {
    DiscoveredPlaceAssociation primaryPlaceAssociation = getPrimaryPlaceAssociation();
    List<SourcedImage> displayPhotos;
    
    if (primaryPlaceAssociation != null && primaryPlaceAssociation.getDiscoveredPlace() != null) {
      displayPhotos = primaryPlaceAssociation.getDiscoveredPlace().getPhotos();
      
      if (displayPhotos != null && !displayPhotos.isEmpty()) {
        // Only the first photo is used; an empty or null photo list yields null.
        return displayPhotos.get(0);
      }
    }
    
    return null;
  }
  
  /**
   * The summary of evaluation for this Wi-Fi provider.
   * 
   * @return summary of evaluation.
   */
  public ProviderEvaluationSummary getEvaluationSummary() {
    return evaluationSummary;
  }
  
  /**
   * Wi-Fi providers are fetched directly by their own identifier if they have an ID, which
   * indicates that they are known platform entities. Otherwise the primary place's identifier is
   * used.
   * 
   * @return the identifier for fetching, or <code>null</code> if there is no primary place.
   */
  public DiscoveredPlaceIdentifier getFetchablePlaceIdentifier() {
    if (getId() != null) {
      // Having an ID means this provider's own identifier is used, even when a primary association
      // exists.
      return getPlaceIdentifier(); // we're good fetching by ID
    }
    
    DiscoveredPlaceAssociation primaryAssoc = getPrimaryPlaceAssociation();
    
    // Null when there is no primary association, including while suggested edits are pending, or
    // when it has no discovered place.
    return primaryAssoc == null || primaryAssoc.getDiscoveredPlace() == null ? null : primaryAssoc.getDiscoveredPlace().getPlaceIdentifier();
  }
  
  /**
   * Get the unique database ID of this Wi-Fi provider.
   * 
   * @return the ID, or <code>null</code> if not present in the known platform.
   */
  public Long getId() {
    // The place ID must be a decimal string in long range, or Long.parseLong throws
    // NumberFormatException.
    return placeIdentifier != null && placeIdentifier.getPlaceId() != null ? Long.parseLong(placeIdentifier.getPlaceId()) : null;
  }
  
  /**
   * Get a network of this Wi-Fi provider with the provided SSID.
   * 
   * @param SSID the SSID to look for.
   * @return the network broadcasting this SSID, if found, or <code>null</code> if there is no
   * known Wi-Fi network with the given SSID.
   */
  public WifiNetwork getNetworkBySSID(String SSID) {
    if (wifiNetworks != null) {
      for (WifiNetwork network : wifiNetworks) {
        // Exact, case-sensitive match that returns the first network found. Networks with a null
        // SSID never match, so a null argument returns null.
        if (network.getSSID() != null && network.getSSID().equals(SSID)) {
          return network;
        }
      }
    }

    return null;
  }
  
  /**
   * Get the primary association for the Wi-Fi provider. If there is a pending suggested edit, null
   * is returned.
   * 
   * @see #hasPendingSuggestedEdits()
   * @see #haveEvaluatedPrimaryPlace
   * 
   * @return the primary association, or null if there is not one, or there is a pending suggested
   * edit.
   */
  public DiscoveredPlaceAssociation getPrimaryPlaceAssociation() {
    // The result is cached until setAssociatedPlaces() or setSuggestedEdits() resets it. Editing
    // the lists returned by the getters in place does not reset the cache, so changes there are
    // not seen.
    if (!haveEvaluatedPrimaryPlace) {
      // Cleared first so an earlier result can't survive when this search finds no primary.
      primaryPlaceAssociation = null;
      
      if (!hasPendingSuggestedEdits() && associatedPlaces != null && !associatedPlaces.isEmpty()) {
        // Stops at the first association flagged primary; any later ones are ignored.
        for (int i = 0; i < associatedPlaces.size() && primaryPlaceAssociation == null; i++) {
          if (associatedPlaces.get(i).isPrimary()) {
            primaryPlaceAssociation = associatedPlaces.get(i);
          }
        }
      }
      
      // Set even when no primary was found, so the "none" result is cached as well.
      haveEvaluatedPrimaryPlace = true;
    }
    
    return primaryPlaceAssociation;
  }
  
  /**
   * Gets the suggested edits. Whether any of them is pending is determined by
   * {@link #hasPendingSuggestedEdits()}.
   * 
   * @return list of suggested edits.
   */
  public List<SuggestedEdit> getSuggestedEdits() {
    return suggestedEdits;
  }

  /**
   * @return list of Wi-Fi networks known about for this Wi-Fi provider.
   */
  public List<WifiNetwork> getWifiNetworks() {
    return wifiNetworks;
  }

  /**
   * Evaluate whether there are suggested edits that are pending.
   * 
   * @return <code>true</code> if there are pending edits, or <code>false</code> if not.
   */
  public boolean hasPendingSuggestedEdits() {
    if (suggestedEdits != null) {
      for (SuggestedEdit edit : suggestedEdits) {
        // An edit counts as pending only when its trimmed status equals "PR" exactly, compared
        // case-sensitively.
        if (edit.getStatus().trim().equals(SuggestedEdit.STATUS_PENDING_REVIEW)) {
          return true;
        }
      }
    }
    
    return false;
  }
  /**
   * @see {@link DiscoveredPlace#isPrivate()}.
   */
  @Override
  public boolean isPrivate() {
    // False when there is no primary association, when it has no discovered place, or while
    // suggested edits are pending.
    return getPrimaryPlaceAssociation() != null && getPrimaryPlaceAssociation().getDiscoveredPlace() != null && getPrimaryPlaceAssociation().getDiscoveredPlace().isPrivate();
  }

  /**
   * Evaluate whether this place is not described by a primary associated place. The exception to
   * this rule is that there are pending suggested edits.
   * 
   * @return <code>true</code> if it is unknown, or <code>false</code> if it's known.
   */
  public boolean isUnknown() {
    // Checked first because pending edits make getPrimaryPlaceAssociation() return null, which
    // would otherwise read as unknown.
    if (hasPendingSuggestedEdits()) { return false; }
    
    return getPrimaryPlaceAssociation() == null;
  }
  
  /**
   * Merge a new discovered place association into the list of associated places.
   * 
   * @param association the newly updated association.
   */
  public void mergeNewUpdatedAssociatedPlace(DiscoveredPlaceAssociation association) {
    // The association must not be null, since equals is called on it. Existing entries are copied
    // by reference, so demoting one below also changes the object held in the old list.
    List<DiscoveredPlaceAssociation> mergedAssociatedPlaces = new ArrayList<DiscoveredPlaceAssociation>();
    
    if (getAssociatedPlaces() != null) {
      mergedAssociatedPlaces.addAll(getAssociatedPlaces());
    }
    
    for (Iterator<DiscoveredPlaceAssociation> assocIter = mergedAssociatedPlaces.iterator(); assocIter.hasNext(); ) {
      DiscoveredPlaceAssociation resolvableAssoc = assocIter.next();
      
      // Every entry equal to the new association is removed, not only the first.
      if (association.equals(resolvableAssoc)) {
        // remove; we'll reinsert at the top.
        assocIter.remove();
      } else if (resolvableAssoc.isPrimary() && association.isPrimary()) {
        // only one primary association
        resolvableAssoc.setPrimary(false);
      }
    }
    
    // Example: merging a primary B' equal to B into [A(primary), B] demotes A, drops B and gives
    // [B', A].
    mergedAssociatedPlaces.add(0, association); // add to the first
    
    // Goes through the setter so the cached primary association is reset.
    setAssociatedPlaces(mergedAssociatedPlaces);
  }

  /**
   * Set the list of associated places. Invalidates cached primary place association.
   * 
   * @param associatedPlaces list of associated places to manage.
   */
  public void setAssociatedPlaces(List<DiscoveredPlaceAssociation> associatedPlaces) {
    // The list is kept as given, not copied, and may be null. Later changes made directly to it do
    // not reset the cache.
    this.associatedPlaces = associatedPlaces;
    
    primaryPlaceAssociation = null;
    haveEvaluatedPrimaryPlace = false;
  }
  
  /**
   * Indicate whether this provider has been hydrated with all of the required fields for display.
   * 
   * @param hydrated <code>true</code> if present, or <code>false</code> if not.
   */
  public void setHydrated(boolean hydrated) { this.hydrated = hydrated; }
  
  /**
   * Set the location of this provider.
   * 
   * @param location the new location.
   */
  public void setLocation(Location location) {
    this.location = location;
  }
  
  /**
   * Set the name of this provider.
   * 
   * @param name the new name.
   */
  public void setName(String name) {
    // A non-empty name set here takes precedence over the primary place's name in
    // getDisplayName().
    this.name = name;
  }
  
  /**
   * Set the pending suggested edits for this Wi-Fi provider. Invalidates cached primary place
   * association.
   * 
   * @param suggestedEdits the new suggested edits, maybe <code>null</code> or empty.
   */
  public void setSuggestedEdits(List<SuggestedEdit> suggestedEdits) {
    this.suggestedEdits = suggestedEdits;
    
    // Reset because pending edits decide whether any primary association is returned.
    primaryPlaceAssociation = null;
    haveEvaluatedPrimaryPlace = false;
  }

  /**
   * Set the list of network the provider broadcasts.
   * 
   * @param networks list of Wi-Fi networks, or <code>null</code> if unknown.
   */
  public void setWifiNetworks(List<WifiNetwork> networks) {
    // Kept as given and may be null; getNetworkBySSID() treats null as having no networks.
    wifiNetworks = networks;
  }
}
