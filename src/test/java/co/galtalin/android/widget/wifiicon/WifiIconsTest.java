/*
 * Builds the wifi evaluation icons under Robolectric and checks what they show for an evaluation
 * summary. Each meter's arc colour must equal the colour resource for the range its value falls
 * in, and the text views carry formatted values. The speed meter's needle must animate to its
 * target as the main looper's clock is advanced. arcColor captures colours by drawing into a
 * Canvas subclass that records paints, so no pixels are compared.
 */
package co.galtalin.android.widget.wifiicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.galtalin.android.R;
import co.galtalin.api.client.model.place.network.eval.ProviderEvaluationSummary;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiIconsTest {

    /**
     * The icons are built on this AppCompat light themed wrapper rather than the bare application,
     * so that theme attributes their views look up resolve.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);

    /** Colour the meter paints its scale arcs with (the needle, if any, is drawn after them). */
    private static int arcColor(View meter) {
        final List<Integer> colors = new ArrayList<>();
        Drawable drawable = ((ImageView) meter).getDrawable();
        // The drawable is given a 130 by 100 area before drawing, since a drawable's bounds start
        // out as an empty rect.
        drawable.setBounds(0, 0, 130, 100);
        // Only drawPath is overridden, and it records each paint colour in call order; any other
        // draw call goes to the base Canvas and is not recorded.
        drawable.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        // The first recorded path is taken, relying on the arcs being drawn before any needle; if
        // nothing is drawn as a path, get(0) throws IndexOutOfBoundsException.
        return colors.get(0);
    }

    /**
     * Resolves the resource through the same themed context, so the expected value is the ARGB int
     * that the paint should hold.
     */
    private int color(int res) {
        return ContextCompat.getColor(context, res);
    }

    @Test
    public void iconsDrawTheColourOfTheRangeTheirValueFallsIn() {
        // rating 6 of 10, download 10 Mbps, upload 0.5 Mbps, ping 150 ms (descending ranges)
        ProviderEvaluationSummary summary =
                new ProviderEvaluationSummary(6.0, 10.0, null, null, 0.5, null, null, 150.0, null, null);

        DownloadIcon download = new DownloadIcon(context, null);
        download.setEvaluationSummary(summary);
        // One summary gives each icon a different range: download 10 is good, upload 0.5 is poor,
        // ping 150 is fair and rating 6 is good.
        assertEquals(color(R.color.range_good), arcColor(download.findViewById(R.id.wifi_icon_download_meter_view)));
        // The text pins the format to two decimals plus the unit, so 10.0 shows as "10.00 Mbps".
        assertEquals("10.00 Mbps", ((TextView) download.findViewById(R.id.download_avg_textview)).getText().toString());

        UploadIcon upload = new UploadIcon(context, null);
        upload.setEvaluationSummary(summary);
        assertEquals(color(R.color.range_poor), arcColor(upload.findViewById(R.id.wifi_icon_upload_meter_view)));

        PingIcon ping = new PingIcon(context, null);
        ping.setEvaluationSummary(summary);
        assertEquals(color(R.color.range_fair), arcColor(ping.findViewById(R.id.wifi_icon_ping_meter_view)));

        EvalCumulativeRatingIcon rating = new EvalCumulativeRatingIcon(context, null);
        rating.setEvaluationSummary(summary);
        assertEquals(color(R.color.range_good), arcColor(rating.findViewById(R.id.wifi_icon_cumulative_rating_view)));

        // a provider without tests: the grey "no evaluations" colour and the "not tested" text
        EvalSummaryIcon row = new EvalSummaryIcon(context, null);
        // A null summary is accepted and puts the row into its no-evaluations state rather than
        // throwing.
        row.setEvaluationSummary(null);
        assertEquals(color(R.color.eval_icon_indicator_no_evals), arcColor(row.findViewById(R.id.wifi_icon_cumulative_rating_view)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.eval_summary_icon_not_evaluated).getVisibility());
    }

    @Test
    public void speedMeterNeedleMovesToTheValue() {
        EvaluatingSpeedMeterIcon icon = new EvaluatingSpeedMeterIcon(context, null);
        WifiIconView needle = (WifiIconView) icon.findViewById(R.id.eval_speed_meter_view);
        TextView value = (TextView) icon.findViewById(R.id.speed_meter_value);

        // The target is 3.0 and the duration 300 ms; the animation advances only as the shadow
        // main looper's time is moved forward.
        icon.animateTo(3.0, 300L);
        // 100 ms of a 300 ms animation leaves it part way, so the needle must lie strictly between
        // 0 and 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        double midway = needle.getValue();
        assertTrue("needle on its way: " + midway, midway > 0.0 && midway < 3.0);

        // A further second is well past the end, so the needle must sit exactly on 3.0 (delta 0)
        // and the text must show "3.00".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3.0, needle.getValue(), 0.0);
        assertEquals("3.00", value.getText().toString());
        assertEquals(View.VISIBLE, value.getVisibility());
    }
}
