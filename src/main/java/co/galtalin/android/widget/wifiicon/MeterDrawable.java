package co.galtalin.android.widget.wifiicon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A {@link MeterDrawable} is a scaled and partially colored {@link Drawable} that provides a
 * visual representation of summary data or custom measurement.
 */
public class MeterDrawable extends Drawable
{
  /**
   * A plain ColorRanges makes both paints the same color. A MeterColorRanges makes the fill follow
   * visibility through its colorFor override.
   */
  private final ColorRanges ranges;
  private final Paint fillPaint;
  private final Paint strokePaint;
  /**
   * arcStart, arcEnd, needleRadius and needleCenter are only computed in draw. Subclasses must
   * call super.draw before reading them.
   */
  private double arcStart;
  private double arcEnd;
  private double needleRadius;
  private Point needleCenter;
  private Double value;

  /**
   * Create a new {@link MeterDrawable} instance using the values provided to define the partial
   * coloring.
   *
   * @param ranges The {@link ColorRanges} object used to define the partial coloring.
   */
  public MeterDrawable(ColorRanges ranges)
  {
    this.ranges = ranges;
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);

  }

  /**
   * Sets the value used to pick the meter colors.
   *
   * @param value the new value
   */
  public void setValue(Double value)
  {
    this.value = value;
  }

  public Double getValue() { return value; }

  protected double getArcStart() { return arcStart; }

  protected double getArcEnd() { return arcEnd; }

  protected Point getNeedleCenter() { return needleCenter; }

  protected double getNeedleRadius() { return needleRadius; }

  protected ColorRanges getRanges() { return ranges; }

  @Override
  public void draw(Canvas canvas)
  {
    // Fill the canvas with a transparent color before drawing over it
    canvas.drawColor(Color.TRANSPARENT);

    // Set colors for the parts that aren't the needle
    strokePaint.setColor(ranges.lookupColor(getValue()));
    // For plain ColorRanges, colorFor is lookupColor. MeterColorRanges overrides it to return
    // valueColor or the default color.
    fillPaint.setColor(ranges.colorFor(getValue()));

    final Rect bounds = getBounds();

    // Set up points and stroke widths so that we can draw the translucent background arc
    Point center = new Point(bounds.centerX(), bounds.bottom);
    // For a height of 51, the stroke is 10, the needle radius 6 and the gap between arcs 3.
    final double strokeWidth = bounds.height()/5.1D;
    needleRadius = strokeWidth * 1.2D/2D;
    final double strokeSpacing = strokeWidth * .3D;
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);

    // Start and end angles
    final double slope = ((double) center.y - bounds.top)/((double) center.x - bounds.left + strokeWidth);
    final double angle = Math.toDegrees(Math.atan(slope));
    // Android measures angles clockwise from 3 o'clock, so 180 to 360 is the upper half. Trimming
    // angle from both ends keeps the arc symmetric about the vertical.
    this.arcStart = 180D + angle;
    final double arcAngle = 180D - 2*angle;
    this.arcEnd = this.arcStart + arcAngle;
    // Raised by the needle radius so the center circle stays inside the bottom edge.
    this.needleCenter = new Point(center.x, (int) (center.y - needleRadius));

    // Draw needle center point and base
    canvas.drawCircle(this.needleCenter.x, this.needleCenter.y, (float) needleRadius, fillPaint);

    // Set initial arc radius
    RectF tempArcRect = new RectF();
    Path tempArcPath = new Path();
    // Half a stroke in from the top, so the outer arc's edge touches the top of the bounds.
    double r = bounds.height() - strokeWidth/2;
    strokePaint.setStrokeWidth((float) strokeWidth);

    // Draw an arc and then lower the radius (shortening the width) so that we can draw
    // another concentric arc
    for(int i = 0; i < 3; i++)
    {
      tempArcRect.set((float) (center.x - r), (float) (center.y - r), (float) (center.x + r), (float) (center.y + r));
      tempArcPath.reset();
      tempArcPath.arcTo(tempArcRect, (float) arcStart, (float) arcAngle);
      canvas.drawPath(tempArcPath, strokePaint);
      // For a height of 51, the radii are 46, 33 and 20.
      r = r - strokeWidth - strokeSpacing;
    }
  }

  @Override
  public void setAlpha(int alpha)
  {
    fillPaint.setAlpha(alpha);
    strokePaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter)
  {
    fillPaint.setColorFilter(colorFilter);
    strokePaint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }
}
