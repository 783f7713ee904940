/*
 * Compound widget for the average upload speed of an evaluation summary. With an average present,
 * setEvaluationSummary sets the upload meter and writes the speed as text. When the summary or the
 * average is missing, it hides the text and shows a not-evaluated view instead.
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

public class UploadIcon extends LinearLayout {

    /**
     * Two decimals in the default locale: 3.456 shows "3.46 Mbps".
     */
    private final String speedFormat = "%.2f Mbps";

    private WifiIconUploadMeterView meterView;
    private TextView avgText;
    private View notEvaluatedView;

    public UploadIcon(Context context) {
        this(context, null, -1);
    }

    public UploadIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's views directly under this widget.
        View layout = inflater.inflate(R.layout.upload_icon, this);

        this.meterView = (WifiIconUploadMeterView)layout.findViewById(R.id.wifi_icon_upload_meter_view);
        this.avgText = (TextView)layout.findViewById(R.id.upload_avg_textview);
        this.notEvaluatedView = layout.findViewById(R.id.upload_not_evaluated);
    }

    public void setEvaluationSummary(ProviderEvaluationSummary summary) {

        if(summary == null //If summary itself is null
                || summary.getUploadSpeedAvgMbps() == null)  //If summary does not contain upload speed average
        {
            // The meter view is left at its previous value on this path.
            avgText.setVisibility(GONE);
            notEvaluatedView.setVisibility(VISIBLE);

        } else {
            Double uploadAvg = summary.getUploadSpeedAvgMbps();

            meterView.setValue(uploadAvg);
            avgText.setText(String.format(speedFormat, uploadAvg));

            notEvaluatedView.setVisibility(GONE);
            avgText.setVisibility(VISIBLE);
        }
    }
}
