/*
 * Compact evaluation icon that combines a cumulative rating meter with download and upload average
 * texts. onMeasure forces a width-to-height ratio of about 1.1333 by shrinking whichever dimension
 * is too large before the RelativeLayout measures its children. setEvaluationSummary shows the
 * averages and the rating only when both speed averages exist. Otherwise it clears the meter and
 * shows the not-evaluated text.
 */
package co.galtalin.android.widget.wifiicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.api.client.model.place.network.eval.ProviderEvaluationSummary;

import java.text.DecimalFormat;

public class EvalSummaryIcon extends RelativeLayout {

    /**
     * DecimalFormat rounds half-even in the default locale: 3.14 becomes "3.1".
     */
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private static final DecimalFormat wholeFormat = new DecimalFormat("0");

    private WifiIconCumulativeRatingView cumulativeMeter;
    private View avgsWrapper;
    private TextView downloadAvgText;
    private TextView uploadAvgText;
    private View notEvaluatedText;

    /**
     * The target ratio of width to height; width is about 1.1333 times the height.
     */
    private final static double originalAspectRatio = 1.1333;

    public EvalSummaryIcon(Context context) {
        this(context, null, -1);
    }

    public EvalSummaryIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvalSummaryIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.eval_summary_icon, this);

        this.cumulativeMeter = (WifiIconCumulativeRatingView)layout.findViewById(R.id.wifi_icon_cumulative_rating_view);
        this.avgsWrapper = layout.findViewById(R.id.eval_summary_icon_avgs_wrapper);
        this.downloadAvgText = (TextView)layout.findViewById(R.id.eval_summary_icon_download_avg);
        this.uploadAvgText = (TextView)layout.findViewById(R.id.eval_summary_icon_upload_avg);
        // The result is cast to TextView but stored in a View field, so only View methods are used
        // on it.
        this.notEvaluatedText = (TextView)layout.findViewById(R.id.eval_summary_icon_not_evaluated);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A height of 0 makes the ratio Infinity, which takes the first branch with a width of 0.
        // Both sizes 0 give NaN, which fails both comparisons and passes the specs through
        // unchanged.
        double sizeAspectRatio = (widthSize/(double)heightSize);

        if(sizeAspectRatio > originalAspectRatio) { //Given layout is too wide, take the given height and calculate the correct width
            // For 300x200 the ratio is 1.5, so the width becomes (int)(200 * 1.1333) = 226. The
            // original mode is kept, so an EXACTLY spec stays exact at the new size.
            int calculatedWidth = (int)(heightSize * originalAspectRatio);

            int calculatedWidthSpec = MeasureSpec.makeMeasureSpec(calculatedWidth, widthMode);
            super.onMeasure(calculatedWidthSpec, heightMeasureSpec);

        } else if(sizeAspectRatio < originalAspectRatio) { //Layout is too tall, take the given width and calculate the correct height

            // For 200x300 the ratio is about 0.667, so the height becomes (int)(200 / 1.1333) =
            // 176.
            int calculatedHeight = (int)(widthSize/ originalAspectRatio);

            int calculatedHeightSpec = MeasureSpec.makeMeasureSpec(calculatedHeight, heightMode);
            super.onMeasure(widthMeasureSpec, calculatedHeightSpec);

        } else { //If everything is as expected, just use the given width and height
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setEvaluationSummary(ProviderEvaluationSummary summary) {

        if(summary == null //If summary itself is null
                || summary.getDownloadSpeedAvgMbps() == null
                || summary.getUploadSpeedAvgMbps() == null)
        {
            // INVISIBLE, unlike GONE, keeps the wrapper's space, so siblings placed relative to it
            // do not move.
            avgsWrapper.setVisibility(View.INVISIBLE);
            // The meter is cleared even when a rating exists, because a single missing speed
            // average leads here.
            cumulativeMeter.setValue(null);
            notEvaluatedText.setVisibility(VISIBLE);
        } else {
            Double uploadAvg = summary.getUploadSpeedAvgMbps();
            Double downloadAvg = summary.getDownloadSpeedAvgMbps();

            // Values below 100 keep one decimal and larger ones are whole numbers: 42.37 shows
            // "42.4" and 250.4 shows "250". 99.96 rounds up to "100.0".
            if(downloadAvg < 100)
                downloadAvgText.setText(oneDecimalFormat.format(downloadAvg));
            else
                downloadAvgText.setText(wholeFormat.format(downloadAvg));

            if(uploadAvg < 100)
                uploadAvgText.setText(oneDecimalFormat.format(uploadAvg));
            else
                uploadAvgText.setText(wholeFormat.format(uploadAvg));

            notEvaluatedText.setVisibility(GONE);
            avgsWrapper.setVisibility(VISIBLE);

            // The rating is not null-checked, so a summary with both speeds but no rating passes
            // null to the meter.
            cumulativeMeter.setValue(summary.getCumulativeRating());
        }
    }
}
