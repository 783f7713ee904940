/*
 * Each constant pairs a source type key with a string resource, and fromKey maps a key back to its
 * constant.
 */
package co.galtalin.android.util;

import co.galtalin.android.R;

/**
 * A kind of place the app names, keyed by the type string the places source sends.
 */
public enum PlaceType {
  CAFE("cafe", R.string.place_type_cafe),
  RESTAURANT("restaurant", R.string.place_type_restaurant),
  LODGING("lodging", R.string.place_type_lodging);

  private final String key;
  private final int label;

  PlaceType(String key, int label) {
    this.key = key;
    this.label = label;
  }

  /**
   * The string resource naming this type.
   */
  public int getLabel() {
    return label;
  }

  /**
   * Linear search over the constants. An unknown key returns null, and so does a null key, since
   * equals on a set key never matches null.
   */
  static PlaceType fromKey(String key) {
    for (PlaceType type : values()) {
      if (type.key.equals(key)) {
        return type;
      }
    }
    return null;
  }
}
