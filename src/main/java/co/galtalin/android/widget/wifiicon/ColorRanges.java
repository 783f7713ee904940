package co.galtalin.android.widget.wifiicon;

/**
 * This class provides a simple structure for mapping values to colors, and looking up corresponding
 * color values for associated values. The input values associated with each color range are not
 * necessarily related to final displayed values.
 *
 * For example, if the values range between ten and one hundred, we could associate low values
 * with the color red, higher values with yellow, and highest values with green:
 * - Red: 10 ≥ value ≤ 30
 * - Yellow: 31 ≥ value ≤ 70
 * - Green: 71 ≥ value ≤ 100
 *
 * Note that the color ranges do not have to be evenly distributed.
 *
 * Values outside the specified range (i.e. below the lowest range - 10 or above the highest range -
 * 100 in the example) are colored using the same color as the corresponding histogram edge.
 * Optionally, a default color can be provided for null values.
 */
public class ColorRanges
{
  /**
   * Upper bounds of each range in ascending order. The lookup takes the first bound that is
   * greater than or equal to the value.
   */
  protected final double[] thresholds;
  /**
   * One color per threshold index, and it must not be empty when thresholds is set. A value past
   * the last threshold uses the last color.
   */
  protected final int[] colors;
  protected final int defaultColor;

  /**
   * Get the default color to be used for null and undefined values.
   *
   * @return The color to use for the 'default' value.
   */
  protected int getDefaultColor() { return defaultColor; }

  /**
   * Create new ColorRanges that will only ever return the default color
   *
   * @param defaultColor The color that will always be returned.
   */
  protected ColorRanges(int defaultColor)
  {
    // Null arrays make lookupColor return defaultColor for every value.
    this(defaultColor, null, null);
  }

  /**
   * Create new ColorRanges
   *
   * @param defaultColor The color used for null and undefined values
   * @param thresholds The upper bounds of the value ranges
   * @param colors The colors of the value ranges
   */
  protected ColorRanges(int defaultColor, double[] thresholds, int[] colors)
  {
    this.thresholds = thresholds;
    this.colors = colors;
    this.defaultColor = defaultColor;
  }

  /**
   * Lookup the color that should be applied for a given color key value
   *
   * @param colorKeyValue The color key value
   * @return The correct color for the given color key value. The default color is returned if the
   * color key value is null or left undefined by the {@link ColorRanges}.
   */
  public int colorFor(Double colorKeyValue) { return lookupColor(colorKeyValue); }

  /**
   * With thresholds {30, 70, 100}, 10 gives 0, 50 gives 1, 70 gives 1 and 150 falls through to
   * colors.length - 1. Values below the first bound match index 0.
   */
  protected int indexFor(double value)
  {
    boolean found = false;
    int i = 0;
    while(!found && i < thresholds.length)
    {
      if(value <= thresholds[i])
        found = true;
      else
        i++;
    }

    // Values outside the specified range all get the same color as the corresponding edge of the histogram
    return found ? i : colors.length - 1;
  }

  public int lookupColor(Double value)
  {
    // Null value, or a single-color instance without arrays, gives the default color. indexFor is
    // only reached when both arrays are present.
    return value == null || thresholds == null || colors == null ? defaultColor : colors[indexFor(value)];
  }
}
