/*
 * Draws a stroked arrow, a shaft plus two arms meeting at a tip, sized from the canvas clip
 * bounds. The direction code turns the canvas first, so the path is always built as an upward
 * arrow in the rotated frame. Stroke width is recomputed on every draw from the current bounds,
 * and the single Path is reset and reused each time.
 */
package co.galtalin.android.widget.wifiicon;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ArrowDrawable extends Drawable {
    private final int direction;
    /**
     * Round caps and joins give the shaft end, the arm ends and the tip rounded corners.
     */
    private final Paint paint;
    private final Path path;

    public ArrowDrawable(int direction, int color) {
        this.direction = direction;
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        path = new Path();
    }

    public void setColor(int color) {
        paint.setColor(color);
        // Triggers a redraw through the drawable's callback, so the new color shows.
        invalidateSelf();
    }

    @Override
    public void draw(final Canvas canvas) {
        // 0 = up, 1 = down, 2 = left, 3 = right
        switch(direction) {
            // Any code outside 0-3 falls into this default case and draws the arrow pointing up.
            default:
            case 0:
                break;
            case 1:
                // Canvas.rotate without a pivot turns about the canvas origin. The clip bounds are
                // read after the rotation, so they come back in the rotated frame.
                canvas.rotate(180);
                break;
            case 2:
                canvas.rotate(-90);
                break;
            case 3:
                canvas.rotate(90);
                break;
        }

        Rect bounds = canvas.getClipBounds();
        // Stroke is 20% of the width; for bounds 0,0-50,50 the stroke is 10.
        final float stroke = bounds.width() * 0.2f;
        paint.setStrokeWidth(stroke);
        path.reset();

        // The tip is inset one stroke from the top. With bounds 0,0-50,50 and stroke 10: tip
        // (25,10) and armReach 15. The shaft runs from (25,40) to the tip, and the arms end at
        // (10,25) and (40,25), each at 45 degrees.
        Point tip = new Point(bounds.centerX(), (int)Math.ceil(bounds.top+stroke));
        float armReach = tip.x - (bounds.left + stroke);
        path.moveTo(tip.x, bounds.bottom-stroke);
        path.lineTo(tip.x, tip.y);
        path.lineTo(tip.x - armReach, tip.y + armReach);
        // Moving back to the tip starts the second arm there, with no line joining it to the end
        // of the first arm.
        path.moveTo(tip.x, tip.y);
        path.lineTo(tip.x + armReach, tip.y + armReach);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Anti-aliased strokes leave transparent pixels around the arrow, so the result is
        // reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
