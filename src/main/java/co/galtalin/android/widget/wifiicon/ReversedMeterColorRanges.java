package co.galtalin.android.widget.wifiicon;

/**
 * The {@link ReversedMeterColorRanges} uses high values instead of low at the start of the
 * range.
 */
public class ReversedMeterColorRanges extends MeterColorRanges
{
  /**
   * The value drawn at the start of the arc. It is larger than maxValue, so the needle moves
   * toward the end as the value drops.
   */
  protected double startValue;

  protected ReversedMeterColorRanges(double[] thresholds, int[] colors, int defaultColor,
                                     int valueColor, int needleColor, int needleBaseWidth,
                                     double maxValue,
                                     double startValue,
                                     boolean alwaysVisible)
  {
    super(thresholds,
          colors,
          defaultColor,
          valueColor,
          needleColor,
          needleBaseWidth,
          maxValue, alwaysVisible);
    this.startValue = startValue;
  }

  /**
   * Expects thresholds in descending order and picks the first one the value exceeds. With {200,
   * 100, 50}, 250 gives 0, 150 gives 1, and 30 falls through to the last color.
   */
  @Override
  protected int indexFor(double value)
  {
    boolean found = false;
    int i = 0;
    while(!found && i < thresholds.length)
    {
      if(value > thresholds[i])
        found = true;
      else
        i++;
    }

    // Values outside the specified range all get the same color as the corresponding edge of the histogram
    return found ? i : colors.length - 1;
  }

  @Override
  public double interpolate(double start, double end, double value)
  {
    // With startValue 210 and maxValue 50, 130 gives 0.5, halfway along the arc. 210 or more
    // clamps to the start, and 50 or less clamps to the end.
    double fractionalPosition = (startValue - value)/(startValue - maxValue);
    if(fractionalPosition > 1)
      fractionalPosition = 1D;
    else if(fractionalPosition < 0)
      fractionalPosition = 0D;
    return start + (fractionalPosition * (end - start));
  }
}
