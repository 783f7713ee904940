package co.galtalin.api.client.model.place.image;

import java.util.List;

/**
 * An interface for representing images that can be fetched from external sources in the platform.
 * These images may originate from the Google Places API (resulting in a {@link PlacesApiImage}).
 *
 */
public interface SourcedImage {
  /**
   * Get the image's access URL. This does not specify a width or height for the image, so a
   * default will be applied by source.
   * 
   * @return the built URL.
   */
  public String getAccessUrl();
  
  /**
   * Get the image's access URL.
   * 
   * @param maxWidth maximum width of the image in pixels, can be null if you don't care. Defaults
   * to some setting that is consistent with the source.
   * @param maxHeight same as {@link #getAccessUrl(Integer, Integer)} for maxWidth.
   * @return the built URL.
   */
  public String getAccessUrl(Integer maxWidth, Integer maxHeight);
  
  /**
   * @return List of HTML Attributions or <code>null</code> if there aren't any.
   */
  public List<String> getHTMLAttributions();
  
  /**
   * @return the source indicator for the image.
   */
  public String getSourceId();
}
