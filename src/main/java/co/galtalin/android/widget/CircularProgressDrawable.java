/*
 * Draws an indeterminate spinner as one stroked arc driven by two infinite animators.
 * angleAnimator turns the whole arc through 360 degrees every 2000 ms. arcAnimator moves arcLength
 * up to 300 every 600 ms, and each repeat flips reversed, which switches draw between a shrinking
 * and a growing arc. Every flip into reversed advances baseRotation by 60 degrees. start and stop
 * run or cancel both animators behind the running guard, and onBoundsChange supplies the rectangle
 * that draw uses.
 */
package co.galtalin.android.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * CircularProgressDrawable
 *
 * Indeterminate circular progress drawable.
 */
public class CircularProgressDrawable extends Drawable implements Animatable
{

    /**
     * Static and shared by every instance, since interpolators hold no per-drawable state.
     */
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * The indeterminate sweep animation.
     */
    private ObjectAnimator arcAnimator;
    /**
     * The angle of rotation for the indeterminate animation.
     */
    private ObjectAnimator angleAnimator;
    /**
     * Set by onBoundsChange, inset from the drawable bounds by half the stroke.
     */
    private final RectF arcBounds = new RectF();
    private float strokeWidth;
    /**
     * Passed to ObjectAnimator, which calls setAngle on each frame.
     */
    private Property<CircularProgressDrawable, Float> angleProperty
        = new AngleProperty(this, Float.class, "angle");
    private Property<CircularProgressDrawable, Float> arcProperty
        = new ArcProperty(this, Float.class, "arc");
    /**
     * The angle of the arc when in indeterminate mode.
     */
    private float angle;
    /**
     * The length of the arc in indeterminate mode.
     */
    private float arcLength;
    /**
     * The angle in the initial position for the start and end of the beginning of indeterminate
     * mode.
     */
    private float baseRotation;
    private Paint paint;
    /**
     * Guards start and stop, so repeated calls neither restart nor cancel the animators twice.
     */
    private boolean running;
    /**
     * When false, draw shows a shrinking arc; when true, a growing one.
     */
    private boolean reversed;

    public CircularProgressDrawable(int color, float strokeWidth)
    {
        this.strokeWidth = strokeWidth;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        // Runs after the field initializers, so angleProperty and arcProperty are already set when
        // the animators are built.
        initAnimators();
    }

    private void initAnimators()
    {
        // The arc / rotation angle animator
        angleAnimator =
            ObjectAnimator.ofFloat(this, angleProperty, 360);
        // A linear rotation at 360 degrees per 2000 ms gives a constant spin of 180 degrees per
        // second.
        angleAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        angleAnimator.setDuration(2000);
        angleAnimator.setRepeatMode(ValueAnimator.RESTART);
        angleAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // A single value is the end value, so arcLength animates from its starting value to 300 on
        // each repeat.
        arcAnimator = ObjectAnimator.ofFloat(this, arcProperty, 360 - 60);
        arcAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        arcAnimator.setDuration(600);
        arcAnimator.setRepeatMode(ValueAnimator.RESTART);
        arcAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Only onAnimationRepeat does work, because the infinite repeat count means the arc
        // animation otherwise ends only on cancel.
        arcAnimator.addListener(new AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                // Flipping on each repeat makes the arc alternate between shrinking and growing
                // every 600 ms.
                toggleReversed();
            }
        });
    }
    /**
     * Toggle the animation direction.
     */
    final void toggleReversed()
    {
        reversed = !reversed;
        // Trace: a shrinking phase ends with start = angle - base + 300 and sweep 30. After the
        // flip, base grows by 60 and arcLength restarts at 0, giving start = angle - base - 60,
        // the same angle modulo 360. The arc therefore continues without a jump.
        if (reversed) {
            // Rotate back to the start position
            baseRotation = (baseRotation + 360 / 6) % 360;
        }
    }

    public void setArcLength(float arcLength)
    {
        this.arcLength = arcLength;
        // Each setter call triggers a redraw, so every animation frame repaints.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Example with angle 0, base 0 and arcLength 100: unreversed gives start 100 and sweep
        // 230, reversed gives start 0 and sweep 130. The added 30 keeps at least 30 degrees
        // visible.
        float startAngle = angle - baseRotation;
        float sweep;

        if (!reversed) {
            startAngle += arcLength;
            sweep = 360 - arcLength - 30;
        } else {
            sweep = arcLength + 30;
        }

        // With useCenter set to false, only the arc stroke is drawn, without wedges to the center.
        canvas.drawArc(arcBounds, startAngle, sweep, false, paint);
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);

        // Adjust the arc bounds so they account for the stroke width
        arcBounds.left = bounds.left + strokeWidth / 2f + .5f;
        // Half the stroke plus half a pixel keeps the stroke inside the bounds. For example,
        // bounds 0 to 100 with stroke 8 give arc edges at 4.5 and 95.5.
        arcBounds.right = bounds.right - strokeWidth / 2f - .5f;
        arcBounds.top = bounds.top + strokeWidth / 2f + .5f;
        arcBounds.bottom = bounds.bottom - strokeWidth / 2f - .5f;
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public int getOpacity()
    {
        // Reported as translucent because the arc covers only part of the bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        paint.setColorFilter(cf);
    }

    @Override
    public void start()
    {
        // Returns early when already running, so start does not restart the animators.
        if (isRunning()) {
            return;
        }
        running = true;
        angleAnimator.start();
        arcAnimator.start();
        invalidateSelf();
    }

    @Override
    public void stop()
    {
        if (!isRunning()) {
            return;
        }
        running = false;
        // Cancelling leaves angle, arcLength, reversed and baseRotation where they were, so a
        // later start continues from that state.
        angleAnimator.cancel();
        arcAnimator.cancel();
        invalidateSelf();
    }

    public float getArcLength()
    {
        return arcLength;
    }

    public void setAngle(float angle)
    {
        this.angle = angle;
        invalidateSelf();
    }

    public float getAngle()
    {
        return angle;
    }
}
