package co.galtalin.api.client.model.place.image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier;

import java.util.List;

/**
 * A sourced image originating from the Google Places API.
 *
 */
public class PlacesApiImage implements SourcedImage {
  /**
   * When neither the image's max width nor max height is provided in
   * {@link #getAccessUrl(Integer, Integer)}, the max width is set to 1020 pixels.
   */
  private static final int DEFAULT_MAX_WIDTH_PX = 1020;
  
  /**
   * The photo reference used to form the url.
   */
  @Expose(serialize=false) @SerializedName("photo_reference")
  private String photoReference;
  
  /**
   * The photo's Google Places API key supplied with the google download link.
   */
  @Expose(serialize=false) @SerializedName("api_key")
  private String apiKey;
  
  /**
   * The width of the photo as reported by Google Places API source system.
   */
  @Expose(serialize=false) @SerializedName("width")
  private int width;
  
  /**
   * The height of the photo as reported by Google Places API source system.
   */
  @Expose(serialize=false) @SerializedName("height")
  private int height;
  
  /**
   * Raw HTML attributions that are provided with this image. These indicate the required information that must 
   * be displayed in the client UI.
   */
  @Expose(serialize=false) @SerializedName("html_attributions")
  List<String> htmlAttributions;
  
  /**
   * Create an empty image, usually to serve as a placeholder for deserialization.
   */
  public PlacesApiImage() {
    // Width and height of -1 mark them as unset, as the getters report.
    this(null, null, -1, -1, null);
  }
  
  /**
   * This is an overloaded call from {@link SourcedImage#getAccessUrl()}. It should only really be
   * used internally. Using {@link #getAccessUrl(Integer, Integer)} is preferable.
   */
  @Override
  public String getAccessUrl() {
    // Passing both as null makes the default max width of 1020 pixels apply.
    return getAccessUrl(null, null);
  }

  /**
   * @return the API key used to access this image from the source.
   */
  protected String getApiKey() { return apiKey; }
  
  /**
   * @return List of HTML Attributions or <code>null</code> if there aren't any.
   */
  @Override
  public List<String> getHTMLAttributions() {
    return htmlAttributions;
  }
  
  /**
   * @return the height of the image, or <code>-1</code> if it has not been set.
   */
  public int getHeight() { return height; }
  
  /**
   * Get the reference used in building the image access URL.
   * 
   * @return photo reference, or <code>null</code> if not set.
   */
  protected String getPhotoReference() {
    return photoReference;
  }
  
  /**
   * @return the width of the image, or <code>-1</code> if it has not been set.
   */
  public int getWidth() { return width; }

  /**
   * Create an image from a places API location. This doesn't do anything except manage the data
   * and form a basic URL from it.
   *  
   * @param photoReference the reference to the photo, as reported by the Google Places API.
   * @param googlePlacesApiKey the API key used to access the photo.
   * @param width the width of the photo, as reported by Google Places API.
   * @param height the height of the photo, as reported by Google Places API.
   * @param htmlAttributions the Google HTML attributions that need to be displayed with this
   * image.
   */
  public PlacesApiImage(String photoReference, String googlePlacesApiKey, int width, int height, List<String> htmlAttributions) {
    this.photoReference = photoReference;
    this.apiKey = googlePlacesApiKey;
    this.width = width;
    this.height = height;
    this.htmlAttributions = htmlAttributions;
  }

  /**
   * Get the url to access this image. The source image must have a valid photo reference.
   * 
   * If both max width and max height are null, the max width defaults to
   * {@link #DEFAULT_MAX_WIDTH_PX}.
   * 
   * @param maxWidth the maximum width of the photo in pixels, or <code>null</code>.
   * @param maxHeight the maximum height of the photo in pixels, or <code>null</code>.
   * 
   * @return the built URL.
   */
  @Override
  public String getAccessUrl(Integer maxWidth, Integer maxHeight) {
    // The default applies only when both bounds are null. A height-only request sends no maxwidth
    // at all.
    if (maxWidth == null && maxHeight == null) {
      maxWidth = DEFAULT_MAX_WIDTH_PX;
    }
    
    StringBuilder urlBuilder = new StringBuilder("https://maps.googleapis.com/maps/api/place/photo?");
    
    if (maxWidth != null) {
      // The trailing "&" is always followed by the photoreference parameter below, so the query
      // never ends with it.
      urlBuilder.append("maxwidth=").append(String.valueOf(maxWidth)).append("&");
    }
    
    if (maxHeight != null) {
      urlBuilder.append("maxheight=").append(String.valueOf(maxHeight)).append("&");
    }
    
    // Example: getAccessUrl(null, 300) yields the query
    // "maxheight=300&photoreference=<reference>&key=<key>".
    urlBuilder.append("photoreference=").append(photoReference).append("&")
              .append("key=").append(apiKey);
    
    return urlBuilder.toString();
  }
  
  /**
   * Make this image as a copy of another image.
   * 
   * @param image the image to copy.
   */
  public PlacesApiImage(PlacesApiImage image) {
    // The attributions list is shared with the source image, not copied.
    this(image.getPhotoReference(), image.getApiKey(), image.getWidth(), image.getHeight(), image.getHTMLAttributions());
  }
  
  @Override
  public String getSourceId() {
    // A fixed marker identifying this image's source among SourcedImage implementations.
    return DiscoveredPlaceIdentifier.SOURCE_GOOGLE_PLACES;
  }
}
