/*
 * Builds the meter drawables for the wifi icon views from an integer type code. Each speed or
 * summary builder reads a threshold array and a color array from resources, picks a default, value
 * and needle color and a needle base width, wraps them in a color-range object and hands that to a
 * new needle drawable. The speed builders differ only in which arrays they read, which color set
 * they use and whether the needle stays visible with no value. Type 7 uses the reversed ranges,
 * and type 1 yields a single-color meter with no needle.
 */
package co.galtalin.android.widget.wifiicon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import co.galtalin.android.R;

public class MeterDrawableFactory
{
  /**
   * Type codes map as follows: 1 is a styled single-color meter, 2 the evaluation summary, 3 and 4
   * the download and upload summaries, 5 and 6 the download and upload meters, and 7 the ping
   * meter. Any other code returns null, so callers must handle a null drawable.
   */
  public static MeterDrawable create(Context context, AttributeSet attrs, int drawableType)
  {
    switch(drawableType)
    {
      case 1:
        return createStyledMeter(context, attrs);
      case 2:
        return createEvalMeter(context, attrs);
      case 3:
        return createDownloadSummaryMeter(context);
      case 4:
        return createUploadSummaryMeter(context);
      case 5:
        return createDownloadMeter(context);
      case 6:
        return createUploadMeter(context);
      case 7:
        return createPingMeter(context);
    }
    return null;
  }

  /**
   * Uses the evaluation summary ranges, built with alwaysVisible false, so a null value hides the
   * needle.
   */
  private static NeedleMeterDrawable createEvalMeter(Context context, AttributeSet attrs)
  {
    MeterColorRanges ranges = buildEvalSummaryRanges(context);
    return new NeedleMeterDrawable(ranges);
  }

  private static NeedleMeterDrawable createPingMeter(Context context)
  {
    Resources res = context.getResources();

    // Values
    TypedArray ar = res.obtainTypedArray(R.array.ping_time_ranges);
    int len = ar.length();
    double[] values = new double[len];
    // Undefined entries read as 0 through the getFloat default.
    for(int i = 0; i < len; i++)
      values[i] = ar.getFloat(i, 0);
    // The TypedArray is recycled before ar is reused for the color array.
    ar.recycle();

    // Colors
    int[] colors;
    ar = res.obtainTypedArray(R.array.ping_time_colors);
    len = ar.length();
    colors = new int[len];
    for(int i = 0; i < len; i++)
      colors[i] = ar.getColor(i, 0);
    ar.recycle();

    // Non evaluated colors
    int defaultColor = ContextCompat.getColor(context, R.color.eval_speed_meter_icon_no_evals);
    // When the needle is visible, valueColor fills the needle's center circle in place of
    // defaultColor. The arcs still fall back to defaultColor for a null value.
    int valueColor = ContextCompat.getColor(context, R.color.eval_speed_meter_icon_needle_circle);
    int needleColor = ContextCompat.getColor(context, R.color.eval_speed_meter_icon_needle);

    int baseWidth = context.getResources().getDimensionPixelSize(R.dimen.wifi_icon_meter_drawable_needle_base_width);
    // len now holds the color count, so the maximum is values[colorCount - 1]. The ranges array
    // therefore needs at least as many entries as the colors array, and at least one. The needle
    // sits at the arc start when the ping equals the first entry plus 10 and at the arc end when
    // it equals the maximum, clamped beyond both. For entries 20 and 120, the start is 30, and a
    // ping of 75 gives (30-75)/(30-120) = 0.5, which is mid-arc.
    ReversedMeterColorRanges colorRanges = new ReversedMeterColorRanges(
        values, colors, defaultColor, valueColor, needleColor, baseWidth, values[len-1], values[0] + 10, true);
    return new NeedleMeterDrawable(colorRanges);
  }

  /**
   * Follows the same read sequence as the speed builders, but passes alwaysVisible false, so a
   * null value hides the needle and draws the center circle in the default color.
   */
  private static MeterColorRanges buildEvalSummaryRanges(Context context)
  {
    Resources res = context.getResources();

    // Values
    TypedArray ar = res.obtainTypedArray(R.array.eval_summary_ranges);
    int len = ar.length();
    double[] values = new double[len];
    for(int i = 0; i < len; i++)
      values[i] = ar.getFloat(i, 0);
    ar.recycle();

    // Colors
    int[] colors;
    ar = res.obtainTypedArray(R.array.eval_summary_colors);
    len = ar.length();
    colors = new int[len];
    for(int i = 0; i < len; i++)
      colors[i] = ar.getColor(i, 0);
    ar.recycle();

    // Non evaluated colors
    int defaultColor = ContextCompat.getColor(context, R.color.eval_icon_indicator_no_evals);
    int valueColor = ContextCompat.getColor(context, R.color.eval_icon_needle_circle);
    int needleColor = ContextCompat.getColor(context, R.color.eval_icon_needle);

    int baseWidth = context.getResources().getDimensionPixelSize(R.dimen.wifi_icon_meter_drawable_needle_base_width);
    // As in createPingMeter, len is the color count here. The scale runs from 0 at the arc start
    // to this last threshold at the arc end; with a final threshold of 100, a value of 25 lands a
    // quarter of the way along.
    return new MeterColorRanges(values, colors, defaultColor, valueColor, needleColor, baseWidth, values[len-1], false);
  }

  /**
   * Uses the speed-meter color set and base width, with alwaysVisible true, so the needle is still
   * drawn, at value 0, when no value is set.
   */
  private static NeedleMeterDrawable createUploadMeter(Context context)
  {
    Resources res = context.getResources();

    // Values
    TypedArray ar = res.obtainTypedArray(R.array.upload_speed_ranges);
    int len = ar.length();
    double[] values = new double[len];
    for(int i = 0; i < len; i++)
      values[i] = ar.getFloat(i, 0);
    ar.recycle();

    // Colors
    int[] colors;
    ar = res.obtainTypedArray(R.array.upload_speed_colors);
    len = ar.length();
    colors = new int[len];
    for(int i = 0; i < len; i++)
      colors[i] = ar.getColor(i, 0);
    ar.recycle();

    // Non evaluated colors
    int defaultColor = ContextCompat.getColor(context, R.color.eval_speed_meter_icon_no_evals);
    int valueColor = ContextCompat.getColor(context, R.color.eval_speed_meter_icon_needle_circle);
    int needleColor = ContextCompat.getColor(context, R.color.eval_speed_meter_icon_needle);

    int baseWidth = context.getResources().getDimensionPixelSize(R.dimen.eval_speed_meter_icon_needle_base_width);
    MeterColorRanges colorRanges = new MeterColorRanges(
        values, colors, defaultColor, valueColor, needleColor, baseWidth, values[len-1], true);
    return new NeedleMeterDrawable(colorRanges);
  }

  /**
   * Reads the same arrays as createUploadMeter, but uses the eval icon colors, the wifi icon base
   * width and alwaysVisible false.
   */
  private static NeedleMeterDrawable createUploadSummaryMeter(Context context)
  {
    Resources res = context.getResources();

    // Values
    TypedArray ar = res.obtainTypedArray(R.array.upload_speed_ranges);
    int len = ar.length();
    double[] values = new double[len];
    for(int i = 0; i < len; i++)
      values[i] = ar.getFloat(i, 0);
    ar.recycle();

    // Colors
    int[] colors;
    ar = res.obtainTypedArray(R.array.upload_speed_colors);
    len = ar.length();
    colors = new int[len];
    for(int i = 0; i < len; i++)
      colors[i] = ar.getColor(i, 0);
    ar.recycle();

    // Non evaluated colors
    int defaultColor = ContextCompat.getColor(context, R.color.eval_icon_indicator_no_evals);
    int valueColor = ContextCompat.getColor(context, R.color.eval_icon_needle_circle);
    int needleColor = ContextCompat.getColor(context, R.color.eval_icon_needle);

    int baseWidth = context.getResources().getDimensionPixelSize(R.dimen.wifi_icon_meter_drawable_needle_base_width);
    MeterColorRanges colorRanges = new MeterColorRanges(
        values, colors, defaultColor, valueColor, needleColor, baseWidth, values[len-1], false);
    return new NeedleMeterDrawable(colorRanges);
  }

  /**
   * Download counterpart of createUploadMeter.
   */
  private static NeedleMeterDrawable createDownloadMeter(Context context)
  {
    Resources res = context.getResources();

    // Values
    TypedArray ar = res.obtainTypedArray(R.array.download_speed_ranges);
    int len = ar.length();
    double[] values = new double[len];
    for(int i = 0; i < len; i++)
      values[i] = ar.getFloat(i, 0);
    ar.recycle();

    // Colors
    int[] colors;
    ar = res.obtainTypedArray(R.array.download_speed_colors);
    len = ar.length();
    colors = new int[len];
    for(int i = 0; i < len; i++)
      colors[i] = ar.getColor(i, 0);
    ar.recycle();

    // Non evaluated colors
    int defaultColor = ContextCompat.getColor(context, R.color.eval_speed_meter_icon_no_evals);
    int valueColor = ContextCompat.getColor(context, R.color.eval_speed_meter_icon_needle_circle);
    int needleColor = ContextCompat.getColor(context, R.color.eval_speed_meter_icon_needle);

    int baseWidth = context.getResources().getDimensionPixelSize(R.dimen.eval_speed_meter_icon_needle_base_width);
    MeterColorRanges colorRanges = new MeterColorRanges(
        values, colors, defaultColor, valueColor, needleColor, baseWidth, values[len-1], true);
    return new NeedleMeterDrawable(colorRanges);
  }

  /**
   * Builds ranges with no thresholds, so lookupColor and colorFor both return the view's color
   * attribute, or the no-evals color when it is unset. The plain MeterDrawable draws no needle.
   */
  private static MeterDrawable createStyledMeter(Context context, AttributeSet attrs)
  {
    Resources.Theme theme = context.getTheme();
    int defaultColor = ContextCompat.getColor(context, R.color.eval_icon_indicator_no_evals);
    TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.WifiIconView, 0, 0);
    int drawableColor = a.getColor(R.styleable.WifiIconView_color, defaultColor);
    a.recycle();
    ColorRanges colorRanges = new ColorRanges(drawableColor);
    return new MeterDrawable(colorRanges);
  }

  /**
   * Download counterpart of createUploadSummaryMeter.
   */
  private static NeedleMeterDrawable createDownloadSummaryMeter(Context context)
  {
    Resources res = context.getResources();

    // Values
    TypedArray ar = res.obtainTypedArray(R.array.download_speed_ranges);
    int len = ar.length();
    double[] values = new double[len];
    for(int i = 0; i < len; i++)
      values[i] = ar.getFloat(i, 0);
    ar.recycle();

    // Colors
    int[] colors;
    ar = res.obtainTypedArray(R.array.download_speed_colors);
    len = ar.length();
    colors = new int[len];
    for(int i = 0; i < len; i++)
      colors[i] = ar.getColor(i, 0);
    ar.recycle();

    // Non evaluated colors
    int defaultColor = ContextCompat.getColor(context, R.color.eval_icon_indicator_no_evals);
    int valueColor = ContextCompat.getColor(context, R.color.eval_icon_needle_circle);
    int needleColor = ContextCompat.getColor(context, R.color.eval_icon_needle);

    int baseWidth = context.getResources().getDimensionPixelSize(R.dimen.wifi_icon_meter_drawable_needle_base_width);
    MeterColorRanges colorRanges = new MeterColorRanges(
        values, colors, defaultColor, valueColor, needleColor, baseWidth, values[len-1], false);
    return new NeedleMeterDrawable(colorRanges);
  }


}
