/*
 * Extends the arc meter with a triangular needle whose angle comes from the ranges' interpolate
 * over the arc span computed by the parent's draw. setValue moves both the arc colors and the
 * needle, while setNeedleValue moves only the needle.
 */
package co.galtalin.android.widget.wifiicon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

/**
 * The {@link NeedleMeterDrawable} extends the {@link MeterDrawable}, adding the capability of drawing a
 * centered needle arm that points to a given value.
 */
public class NeedleMeterDrawable extends MeterDrawable
{
  private final Paint needlePaint;
  private Double needleValue;

  /**
   * Requiring MeterColorRanges keeps the cast in draw valid.
   */
  public NeedleMeterDrawable(MeterColorRanges ranges)
  {
    super(ranges);
    needlePaint = new Paint();
    needlePaint.setAntiAlias(true);
    needlePaint.setStyle(Paint.Style.FILL);
  }

  @Override
  public void setValue(Double value)
  {
    super.setValue(value);
    setNeedleValue(value);
  }

  public void setNeedleValue(Double needleValue)
  {
    this.needleValue = needleValue;
  }

  protected Double getNeedleValue()
  {
    return needleValue;
  }

  /**
   * The parent draw must run first, because it sets the arc angles, needle center and radius that
   * the needle geometry reads.
   */
  @Override
  public void draw(Canvas canvas)
  {
    // Draw the meter arcs first
    super.draw(canvas);

    // Needle
    MeterColorRanges ranges = (MeterColorRanges) getRanges();
    if(ranges.isVisibleFor(getNeedleValue()))
    {
      needlePaint.setColor(ranges.getNeedleColor());
      final int baseWidth = ranges.getNeedleBaseWidth();
      Double value = getNeedleValue();
      // A null value reaches here only with always-visible ranges; it is drawn as 0.
      if(value == null)
        value = 0d;
      final double mapAngle = ranges.interpolate(getArcStart(), getArcEnd(), value);
      Point center = getNeedleCenter();
      // Canvas y grows downward, so angles between 180 and 360 point upward.
      final double needleLength = center.y - getBounds().top;
      final double x1 = center.x + (Math.cos(Math.toRadians(mapAngle)) * needleLength);
      final double y1 = center.y + (Math.sin(Math.toRadians(mapAngle)) * needleLength);

      // Next, draw the base of the needle on the opposite side of the center point
      final double r = getNeedleRadius();
      final double x2 = center.x + (r * Math.cos(Math.toRadians(mapAngle - 180)));
      final double y2 = center.y + (r * Math.sin(Math.toRadians(mapAngle - 180)));

      Path path = new Path();
      // The base corners lie half the base width to each side, at right angles to the needle,
      // around the point r behind the center. baseWidth / 2 is integer division, so a width of 5
      // gives 2.
      path.moveTo((float) (x2 + (baseWidth / 2) * Math.cos(Math.toRadians(mapAngle + 90))),
                  (float) (y2 + (baseWidth / 2) * Math.sin(Math.toRadians(mapAngle + 90))));
      path.lineTo((float) x1, (float) y1);
      path.lineTo((float) (x2 + (baseWidth / 2) * Math.cos(Math.toRadians(mapAngle + 90 - 180))),
                  (float) (y2 + (baseWidth / 2) * Math.sin(Math.toRadians(mapAngle + 90 - 180))));
      path.close();
      canvas.drawPath(path, needlePaint);
    }
  }
}
