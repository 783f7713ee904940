/*
 * Image view that shows a MeterDrawable, scaled to fit and centred. It clamps its measured size to
 * a 1.3 width-to-height ratio. Subclasses choose the drawable by overriding createDrawable, which
 * the constructor calls once. getValue and setValue then read and write the value on that
 * drawable.
 */
package co.galtalin.android.widget.wifiicon;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WifiIconView extends AppCompatImageView {

    private MeterDrawable drawable;

    public WifiIconView(Context context) {
        this(context, null, -1);
    }

    public WifiIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        // This call is overridable and made during construction, so overrides run before subclass
        // fields are initialised.
        setWifiIconDrawable(createDrawable(context, attrs));
    }

    public WifiIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void setWifiIconDrawable(MeterDrawable drawable) {
        this.drawable = drawable;
        setImageDrawable(drawable);
    }

    protected MeterDrawable createDrawable(Context context, AttributeSet attrs) {
        return MeterDrawableFactory.create(context, attrs, 1);
    }

    public Double getValue() {
        return drawable.getValue();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image view measures first; the result is then trimmed to the ratio, so the final
        // size is never larger than that measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        double originalAspectRatio = 1.3;
        double calculatedAspectRatio = measuredWidth/(double)measuredHeight;
        // 390x200 measures 1.95, so the width becomes (int)(200 * 1.3) = 260. 260x300 measures
        // about 0.867, so the height becomes 200.
        if(calculatedAspectRatio > originalAspectRatio) {
            measuredWidth = (int)(measuredHeight * originalAspectRatio);
        } else if(calculatedAspectRatio < originalAspectRatio) {
            measuredHeight = (int)(measuredWidth / originalAspectRatio);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setValue(Double value) {
        drawable.setValue(value);
        // Forces a redraw so the new value appears on the next frame.
        invalidate();
    }
}
