/*
 * Maps each source string through PlaceType.fromKey and keeps the matches in input order.
 */
package co.galtalin.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the places source's type strings into the types the app names, in their order; strings
 * it doesn't know are left out.
 */
public class PlaceTypeTransformer {

  public List<PlaceType> transform(List<String> types) {
    List<PlaceType> placeTypes = new ArrayList<PlaceType>();
    // The list itself must not be null. Null elements map to null and drop out, while duplicates
    // are kept: cafe, cafe yields CAFE twice.
    for (String type : types) {
      PlaceType placeType = PlaceType.fromKey(type);
      if (placeType != null) {
        placeTypes.add(placeType);
      }
    }
    return placeTypes;
  }
}
