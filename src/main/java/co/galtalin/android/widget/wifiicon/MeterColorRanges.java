package co.galtalin.android.widget.wifiicon;

/**
 * A {@link ColorRanges} enhanced with some additional information specific to the
 * {@link MeterDrawable} class, which draws partially colored, scaled drawables as a way to
 * display summary information.
 *
 * The {@link MeterColorRanges#interpolate(double, double, double)} method is used to scale the
 * drawable within the specified range.
 *
 * Pure {@link MeterDrawable}s are styled simply based on the colors assigned by the
 * {@link ColorRanges#lookupColor(Double)} and {@link ColorRanges#colorFor(Double)} methods, with a
 * stroke width of 1/5.1 of the view height.
 *
 * {@link NeedleMeterDrawable}s are styled by augmenting the drawable color, arc-scaling and
 * stroke width, with a second-layer 'needle', and a 'valueColor', which is used to visually
 * emphasize the correspondence between the needle position and the positions on the partially
 * colored arc scale. The {@link MeterColorRanges#interpolate(double, double, double)} will be used
 * not only for the arc scaling, but also map the needle position to non-null values.
 */
public class MeterColorRanges extends ColorRanges
{
  protected final int needleColor;
  protected final int valueColor;
  protected final int needleBaseWidth;
  /**
   * The full-scale value. It is also the only scale reference, since the base interpolate treats
   * zero as the start.
   */
  protected final double maxValue;
  /**
   * When true, the needle is drawn and valueColor used even for a null value, which is then drawn
   * as 0.
   */
  protected final boolean alwaysVisible;

  protected MeterColorRanges(double[] thresholds, int[] colors, int defaultColor, int valueColor, int needleColor,
                             int needleBaseWidth, double maxValue, boolean alwaysVisible)
  {
    super(defaultColor, thresholds, colors);
    this.valueColor = valueColor;
    this.needleColor = needleColor;
    this.needleBaseWidth = needleBaseWidth;
    this.maxValue = maxValue;
    this.alwaysVisible = alwaysVisible;
  }

  /**
   * This method is used for different purposes (scaling the drawable partial colors, calculating the
   * needle arm positions). In the base implementation, the value is taken as a fraction of the
   * maximum value, clamped between zero and one.
   *
   * @param start A value at the 'low' end of the range, where the value is smallest
   * @param end A value at the 'high' end of the range, where the value is largest
   * @param value A non-null value that should be interpolated within the range defined by the
   *              'start' and 'end' values
   * @return A normalized value within the range specified.
   */
  public double interpolate(double start, double end, double value)
  {
    // With maxValue 100 and an arc from 180 to 360 degrees, 25 gives 225. 150 clamps to 360 and -5
    // clamps to 180.
    double fractionalPosition = value/maxValue;
    if(fractionalPosition > 1)
      fractionalPosition = 1D;
    else if(fractionalPosition < 0)
      fractionalPosition = 0D;
    return start + (fractionalPosition * (end - start));
  }

  @Override
  public int colorFor(Double value)
  {
    // The stroke arcs use lookupColor. This override only controls the fill: the needle circle is
    // valueColor whenever the needle is visible, and the default color otherwise.
    return isVisibleFor(value) ? valueColor : getDefaultColor();
  }

  public int getNeedleColor()
  {
    return needleColor;
  }

  public boolean isVisibleFor(Double value)
  {
    return alwaysVisible || value != null;
  }

  public int getNeedleBaseWidth()
  {
    return needleBaseWidth;
  }
}
