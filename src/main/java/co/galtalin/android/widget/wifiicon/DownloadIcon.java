/*
 * Compound widget that inflates the download_icon layout and shows the average download speed of
 * an evaluation summary. When an average exists, setEvaluationSummary feeds it to the meter view
 * and writes it as text. Otherwise it hides the text and shows a not-evaluated view.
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

public class DownloadIcon extends LinearLayout {

    /**
     * String.format uses the default locale: 12.345 becomes "12.35 Mbps", and some locales use a
     * comma as the decimal separator.
     */
    private final String speedFormat = "%.2f Mbps";

    private WifiIconDownloadMeterView meterView;
    private TextView avgText;
    private View notEvaluatedView;

    public DownloadIcon(Context context) {
        this(context, null, -1);
    }

    public DownloadIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views as children of this widget,
        // so the lookups below search this widget's own hierarchy.
        View layout = inflater.inflate(R.layout.download_icon, this);

        this.meterView = (WifiIconDownloadMeterView)layout.findViewById(R.id.wifi_icon_download_meter_view);
        this.avgText = (TextView)layout.findViewById(R.id.download_avg_textview);
        this.notEvaluatedView = layout.findViewById(R.id.download_not_evaluated);
    }

    public void setEvaluationSummary(ProviderEvaluationSummary summary) {

        if(summary == null //If summary itself is null
                || summary.getDownloadSpeedAvgMbps() == null)  //If summary does not contain download speed average
        {
            // The meter is not touched here, so it keeps whatever value it showed last.
            avgText.setVisibility(GONE);
            notEvaluatedView.setVisibility(VISIBLE);

        } else {
            Double downloadAvg = summary.getDownloadSpeedAvgMbps();

            meterView.setValue(downloadAvg);
            // For an average of 8.5 the text reads "8.50 Mbps".
            avgText.setText(String.format(speedFormat, downloadAvg));

            notEvaluatedView.setVisibility(GONE);
            avgText.setVisibility(VISIBLE);
        }
    }
}
