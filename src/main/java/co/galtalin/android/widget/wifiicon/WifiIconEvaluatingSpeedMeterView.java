/*
 * Meter view that builds two drawables from selectors 5 and 6 and displays the first.
 * setNeedleValue routes a needle value to whichever drawable the flag selects and then redraws.
 */
package co.galtalin.android.widget.wifiicon;

import android.content.Context;
import android.util.AttributeSet;

import java.util.concurrent.atomic.AtomicBoolean;

public class WifiIconEvaluatingSpeedMeterView extends WifiIconView {

    /**
     * This field has no initializer on purpose. createDrawable assigns it during the super
     * constructor, and an initializer would run afterwards and overwrite it.
     */
    private AtomicBoolean useFirstNeedle;

    private MeterDrawable needleA;
    private MeterDrawable needleB;

    public WifiIconEvaluatingSpeedMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WifiIconEvaluatingSpeedMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiIconEvaluatingSpeedMeterView(Context context) {
        super(context);
    }

    @Override
    protected MeterDrawable createDrawable(Context context, AttributeSet attrs) {
        this.useFirstNeedle = new AtomicBoolean(true);

        needleA = MeterDrawableFactory.create(context, attrs, 5);
        needleB = MeterDrawableFactory.create(context, attrs, 6);

        return needleA;
    }

    public void setNeedleValue(Double needleValue) {
        // Both drawables are cast to NeedleMeterDrawable, so selectors 5 and 6 must yield that
        // type or a ClassCastException follows.
        if(useFirstNeedle.get())
            ((NeedleMeterDrawable)needleA).setNeedleValue(needleValue);
        else
            ((NeedleMeterDrawable)needleB).setNeedleValue(needleValue);

        invalidate();
    }
}
