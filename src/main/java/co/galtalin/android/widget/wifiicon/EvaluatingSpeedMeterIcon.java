/*
 * Speedometer-style icon with a needle view and a two-decimal value label. setValue shows a value
 * at once and cancels any pending animation step. animateTo and animateFor store a target, a
 * per-step delay and a mode, then post the ticker, a NeedleAnimator built with this view, to a
 * Handler. The package-visible fields are that shared animation state. onMeasure keeps the same
 * 1.1333 width-to-height ratio as the summary icon.
 */
package co.galtalin.android.widget.wifiicon;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.galtalin.android.R;

import java.text.DecimalFormat;

public class EvaluatingSpeedMeterIcon extends RelativeLayout {

    /**
     * "0.00" rounds half-even in the default locale: 12.3456 becomes "12.35".
     */
    static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    /**
     * Null means nothing is shown. scheduleAnimation then starts from 0 instead of from a blank
     * needle.
     */
    Double lastValue;
    Double targetValue;
    long stepDuration;
    Handler handler;
    TextView valueText;
    View unitsView;

    WifiIconEvaluatingSpeedMeterView needleView;

    private final static double originalAspectRatio = 1.1333;

    /**
     * animateTo sets valueMode and animateFor sets callbackMode; each clears the other.
     */
    boolean valueMode;
    boolean callbackMode;
    Runnable callback;

    /**
     * A single runnable instance, so removeCallbacks(ticker) cancels every pending post of it.
     */
    private Runnable ticker = new NeedleAnimator(this);

    public EvaluatingSpeedMeterIcon(Context context) {
        this(context, null, -1);
    }

    public EvaluatingSpeedMeterIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaluatingSpeedMeterIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.evaluating_speed_meter_icon, this);

        this.needleView = (WifiIconEvaluatingSpeedMeterView)view.findViewById(R.id.eval_speed_meter_view);
        this.valueText = (TextView)view.findViewById(R.id.speed_meter_value);
        this.unitsView = view.findViewById(R.id.speed_meter_units);

        // Handler() binds to the looper of the constructing thread, normally the UI thread for
        // views.
        handler = new Handler();

        this.targetValue = null;
        this.stepDuration = 0;

        // The icon starts blank: text and units are invisible and the needle gets null.
        setValue(null);
    }

    private void scheduleAnimation(double toSpeed, long duration) {
            // Any pending tick is dropped first, so a new animation replaces the old one instead
            // of running beside it.
            handler.removeCallbacks(ticker);

            if(lastValue == null) {
                // setValue nulls targetValue and zeroes stepDuration, so the target must be set
                // after this call, as it is.
                setValue(0.0);
            }

            this.targetValue = toSpeed;
            double difference = Math.abs(needleView.getValue() - targetValue);
            // number of 0.2 steps between the current and the target value
            double steps = difference / 0.2;

            // From 0 to 10 over 2000 ms: difference 10, steps 50, stepDuration 40 ms. A difference
            // of 0 divides by 0.0. That gives Long.MAX_VALUE for a positive duration and 0 for a
            // duration of 0.
            stepDuration = (long)(duration / steps);

            handler.post(this.ticker);
    }

    public void animateTo(double toSpeed, long duration) {
        valueMode = true;
        callbackMode = false;
        // Drops any callback left over from an earlier animateFor.
        callback = null;

        scheduleAnimation(toSpeed, duration);
    }

    public void animateFor(long duration) {
        animateFor(duration, null);
    }

    public void animateFor(long duration, Runnable callback) {
        valueMode = false;
        callbackMode = true;
        this.callback = callback;

        // The target is always 0.0. If the needle already reads 0, the step delay becomes
        // Long.MAX_VALUE, as traced in scheduleAnimation.
        scheduleAnimation(0.0, duration);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // super.clearAnimation only cancels a View Animation; the handler's ticker has to be
        // removed separately.
        handler.removeCallbacks(ticker);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        double sizeAspectRatio = (widthSize/(double)heightSize);

        // Same trimming as in EvalSummaryIcon: 300x200 is measured as 226 wide and 200 high.
        if(sizeAspectRatio > originalAspectRatio) { //Given layout is too wide, take the given height and calculate the correct width
            int calculatedWidth = (int)(heightSize * originalAspectRatio);

            int calculatedWidthSpec = MeasureSpec.makeMeasureSpec(calculatedWidth, widthMode);
            super.onMeasure(calculatedWidthSpec, heightMeasureSpec);

        } else if(sizeAspectRatio < originalAspectRatio) { //Layout is too tall, take the given width and calculate the correct height

            int calculatedHeight = (int)(widthSize/ originalAspectRatio);

            int calculatedHeightSpec = MeasureSpec.makeMeasureSpec(calculatedHeight, heightMode);
            super.onMeasure(widthMeasureSpec, calculatedHeightSpec);

        } else { //If everything is as expected, just use the given width and height
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setValue(Double value) {
        // Stops any running animation, so the needle jumps straight to the new value.
        handler.removeCallbacks(ticker);
        this.targetValue = null;
        this.stepDuration = 0;

        if(value != null) {
            valueText.setText(twoDecimalFormat.format(value));
            valueText.setVisibility(VISIBLE);
            unitsView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, so the layout does not shift when a value
            // appears.
            valueText.setVisibility(INVISIBLE);
            unitsView.setVisibility(INVISIBLE);
        }

        needleView.setValue(value);
        // Recording the value lets the next scheduleAnimation tell whether the needle was blank.
        lastValue = value;
    }
}
