/*
 * Meter view that asks MeterDrawableFactory for selector 3 and inherits all measuring and value
 * handling from WifiIconView.
 */
package co.galtalin.android.widget.wifiicon;

import android.content.Context;
import android.util.AttributeSet;

public class WifiIconDownloadMeterView extends WifiIconView {
    public WifiIconDownloadMeterView(Context context) {
        super(context, null);
    }

    public WifiIconDownloadMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiIconDownloadMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected MeterDrawable createDrawable(Context context, AttributeSet attrs) {
        // Called during WifiIconView's constructor, before any subclass field is initialised.
        return MeterDrawableFactory.create(context, attrs, 3);
    }
}
