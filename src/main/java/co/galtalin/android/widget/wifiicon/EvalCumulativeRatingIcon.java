/*
 * Compound widget that shows a summary's cumulative rating as a meter plus a "rating / 10" label,
 * or a not-evaluated view when no rating exists. setEvaluationSummary is the only input. It
 * switches which view is visible and formats the label, with a special text for exactly the
 * maximum.
 */
package co.galtalin.android.widget.wifiicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.api.client.model.place.network.eval.ProviderEvaluationSummary;

public class EvalCumulativeRatingIcon extends LinearLayout {

    /**
     * %.1f rounds half up: 7.46 shows as "7.5 / 10".
     */
    private final String ratingFormat = "%.1f / 10";
    private final String fullMarkText = "10 / 10";
    private final double maxRating = 10.0;

    private WifiIconCumulativeRatingView ratingMeter;
    private TextView ratingText;
    private View notEvaluatedView;

    public EvalCumulativeRatingIcon(Context context) {
        this(context, null, -1);
    }

    public EvalCumulativeRatingIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvalCumulativeRatingIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.eval_cumulative_rating_icon, this);

        this.ratingMeter = (WifiIconCumulativeRatingView)layout.findViewById(R.id.wifi_icon_cumulative_rating_view);
        this.ratingText = (TextView)layout.findViewById(R.id.cumulative_rating_text);
        this.notEvaluatedView = layout.findViewById(R.id.cumulative_rating_not_evaluated);
    }

    public void setEvaluationSummary(ProviderEvaluationSummary summary) {

        if(summary == null //If summary itself is null
                || summary.getCumulativeRating() == null)  //If summary does not contain a cumulative rating
        {
            // On this path the meter keeps its previous value; only the text and the placeholder
            // change visibility.
            ratingText.setVisibility(GONE);
            notEvaluatedView.setVisibility(VISIBLE);

        } else {
            ratingMeter.setValue(summary.getCumulativeRating());
            notEvaluatedView.setVisibility(GONE);

            // The rating is unboxed to a primitive for the comparison below.
            double rating = summary.getCumulativeRating();

            // The match is exact, so 9.96 is not full marks and formats as "10.0 / 10".
            if(rating == maxRating)
                ratingText.setText(fullMarkText);   //xx.0 to xx
            else
                ratingText.setText(String.format(ratingFormat, rating));

            ratingText.setVisibility(VISIBLE);
        }
    }
}
