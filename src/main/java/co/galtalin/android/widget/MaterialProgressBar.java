/*
 * View that hosts a CircularProgressDrawable spinner. The constructor reads color and thickness
 * from styled attributes, falling back to theme resources, registers itself as the drawable's
 * callback, and starts the spinner if the view is visible. onSizeChanged sizes the drawable to the
 * whole view, and draw paints it over the view's own content. Visibility and detach events start
 * and stop its animators.
 */
package co.galtalin.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import co.galtalin.android.R;

/**
 * MaterialProgressBar
 *
 * View for the indeterminate Material spinner.
 */
public class MaterialProgressBar extends View {

    private CircularProgressDrawable progressDrawable;

    public MaterialProgressBar(Context context) {
        // Delegates with no attributes, so color and thickness both come from the fallback
        // resources.
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        // A default style of 0 applies no extra style attributes.
        this(context, attrs, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources r = getResources();

        // The indices follow the order of R.styleable.MaterialProgressBar. The theme color and
        // thickness resources are the fallbacks.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
            R.styleable.MaterialProgressBar, 0, 0);

        // The attribute's color is used when set, otherwise the progress_circular_indeterminate
        // resource.
        int color = a.getColor(R.styleable.MaterialProgressBar_color,
            r.getColor(R.color.progress_circular_indeterminate));

        int thickness = a.getDimensionPixelSize(R.styleable.MaterialProgressBar_thickness,
            r.getDimensionPixelSize(R.dimen.progress_circular_indeterminate_thickness));
        // The TypedArray is recycled once both values are read, and it must not be used after
        // this.
        a.recycle();

        progressDrawable = new CircularProgressDrawable(color, thickness);
        // Registering this view as callback routes the drawable's invalidateSelf calls to this
        // view, and verifyDrawable accepts them.
        progressDrawable.setCallback(this);
        // onVisibilityChanged handles later visibility changes, and its null check covers any call
        // that arrives before this field is assigned.
        if (getVisibility() == VISIBLE) {
            progressDrawable.start();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations from the drawable would not be accepted as belonging to this
        // view.
        return who == progressDrawable || super.verifyDrawable(who);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw so the spinner lies over the background.
        progressDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Setting bounds triggers the drawable's onBoundsChange, which insets the arc for the
        // stroke.
        progressDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Attaching again calls onVisibilityChanged, which starts it again when visible.
        progressDrawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (progressDrawable != null) {
            // Only VISIBLE runs the animators, so INVISIBLE and GONE both stop them.
            if (visibility == VISIBLE) {
                progressDrawable.start();
            } else {
                progressDrawable.stop();
            }
        }
    }

}
