/*
 * Recycler adapter that shows one row per network evaluation session. Each row has download,
 * upload and WiFi strength statistics, the session length, evaluation counts and the start and
 * stop times. Rows are built from the list held in sessions, which setSessions replaces wholesale
 * with a full refresh. All values are formatted with fixed English labels in onBindViewHolder
 * rather than with string resources.
 */
package co.galtalin.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;

import java.text.DateFormat;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {

    /**
     * May be null, in which case the list shows no rows.
     */
    private List<NetworkEvaluationSession> sessions;
    private DateFormat dateFormat;

    public SessionAdapter(List<NetworkEvaluationSession> sessions) {
        this.sessions = sessions;
        // Short date with long time in the default locale; the formatter is created once and
        // reused for every row.
        this.dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        NetworkEvaluationSession session = sessions.get(position);
        // String.format uses the default locale, so the decimal separator follows the device
        // setting; for example, 12.5 prints as 12.50 or 12,50.
        holder.downAvg.setText(String.format("Down: %.2f Mbps", session.getDownloadSpeedAvgMbps()));
        holder.downMin.setText(String.format("min: %.2f Mbps", session.getDownloadSpeedMinMbps()));
        holder.downMax.setText(String.format("max: %.2f Mbps", session.getDownloadSpeedMaxMbps()));

        holder.upAvg.setText(String.format("Up: %.2f Mbps", session.getUploadSpeedAvgMbps()));
        holder.upMin.setText(String.format("min: %.2f Mbps", session.getUploadSpeedMinMbps()));
        holder.upMax.setText(String.format("max: %.2f Mbps", session.getUploadSpeedMaxMbps()));

        // Signal strength is in dBm, where values closer to zero are stronger, so min is the
        // weakest reading.
        holder.wifiAvg.setText(String.format("Wifi: %.2f dBm", session.getWifiStrengthAvg()));
        holder.wifiMin.setText(String.format("min: %.2f dBm", session.getWifiStrengthMin()));
        holder.wifiMax.setText(String.format("max: %.2f dBm", session.getWifiStrengthMax()));

        // Both dates must be non-null. The millisecond difference is held as a double before
        // dividing, so fractions are kept: a stop 2500 ms after the start prints as 2.50 secs.
        double sessionLength = session.getStoppedAt().getTime() - session.getStartedAt().getTime();
        sessionLength = sessionLength / 1000.0;
        holder.sessionLength.setText(String.format("length: %.2f secs", sessionLength));

        // Both counts must be integral types for %d, otherwise String.format throws
        // IllegalFormatConversionException.
        holder.counts.setText(String.format("Evaluation counts: %d down, %d up",
                session.getDownloadSpeedEvalsCount(), session.getUploadSpeedEvalsCount()));

        // Start and stop use the same formatter, so the two times in a row have the same layout.
        holder.sessionStart.setText("started: " + dateFormat.format(session.getStartedAt()));
        holder.sessionStop.setText("stopped: " + dateFormat.format(session.getStoppedAt()));
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.temp_network_eval_item, parent, false);
        return new SessionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (sessions != null) {
            return sessions.size();
        } else {
            return 0;
        }
    }

    /**
     * Replaces the list reference and redraws every row; because no per-item changes are reported,
     * no item animations run.
     */
    public void setSessions(List<NetworkEvaluationSession> sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    /**
     * View references are looked up once per inflated row and reused on every bind.
     */
    public static class SessionViewHolder extends RecyclerView.ViewHolder {

        public TextView downAvg;
        public TextView downMin;
        public TextView downMax;

        public TextView upAvg;
        public TextView upMin;
        public TextView upMax;

        public TextView wifiAvg;
        public TextView wifiMin;
        public TextView wifiMax;

        public TextView sessionLength;
        public TextView counts;
        public TextView sessionStart;
        public TextView sessionStop;

        public SessionViewHolder(View v) {
            super(v);

            downAvg = (TextView) v.findViewById(R.id.down_avg);
            downMin = (TextView) v.findViewById(R.id.down_min);
            downMax = (TextView) v.findViewById(R.id.down_max);

            upAvg = (TextView) v.findViewById(R.id.up_avg);
            upMin = (TextView) v.findViewById(R.id.up_min);
            upMax = (TextView) v.findViewById(R.id.up_max);

            wifiAvg = (TextView) v.findViewById(R.id.wifi_avg);
            wifiMin = (TextView) v.findViewById(R.id.wifi_min);
            wifiMax = (TextView) v.findViewById(R.id.wifi_max);

            sessionLength = (TextView) v.findViewById(R.id.session_length);
            counts = (TextView) v.findViewById(R.id.counts);
            sessionStart = (TextView) v.findViewById(R.id.session_start);
            sessionStop = (TextView) v.findViewById(R.id.session_stop);
        }
    }
}
