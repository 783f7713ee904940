/*
 * Compound widget for the average ping time of an evaluation summary. setEvaluationSummary either
 * passes the average to the ping meter view and shows it as text, or hides the text and shows a
 * not-evaluated view when the summary or its ping average is missing.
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

public class PingIcon extends LinearLayout {

    /**
     * Formatted in the default locale with half-up rounding: 23.46 shows "23.5 ms".
     */
    private final String pingFormat = "%.1f ms";

    private WifiIconPingMeterView meterView;
    private TextView avgText;
    private View notEvaluatedView;

    public PingIcon(Context context) {
        this(context, null, -1);
    }

    public PingIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PingIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated children attach to this widget, and the returned view is this widget, so
        // findViewById searches its own children.
        View layout = inflater.inflate(R.layout.ping_icon, this);

        this.meterView = (WifiIconPingMeterView)layout.findViewById(R.id.wifi_icon_ping_meter_view);
        this.avgText = (TextView)layout.findViewById(R.id.ping_avg_textview);
        this.notEvaluatedView = layout.findViewById(R.id.ping_not_evaluated);
    }

    public void setEvaluationSummary(ProviderEvaluationSummary summary) {

        if(summary == null //If summary itself is null
                || summary.getPingTimeAvgMs() == null)  //If summary does not contain ping average
        {
            // The meter keeps its last value here; only visibility changes.
            avgText.setVisibility(GONE);
            notEvaluatedView.setVisibility(VISIBLE);

        } else {
            Double pingAvg = summary.getPingTimeAvgMs();

            meterView.setValue(pingAvg);
            avgText.setText(String.format(pingFormat, pingAvg));

            notEvaluatedView.setVisibility(GONE);
            avgText.setVisibility(VISIBLE);
        }
    }
}
