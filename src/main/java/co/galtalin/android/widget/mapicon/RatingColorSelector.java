/*
 * Picks a map-icon color for a WiFi provider from its cumulative rating. fromContext reads a
 * default color, a list of range bounds and a list of colors from app resources, and hands them to
 * the ColorRanges superclass. getColor returns that default when the provider has no rating.
 * Otherwise it uses the index from the inherited indexFor to pick an entry of the colors array.
 */
package co.galtalin.android.widget.mapicon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;

import co.galtalin.android.R;
import co.galtalin.android.widget.wifiicon.ColorRanges;
import co.galtalin.api.client.model.place.WifiProvider;

public class RatingColorSelector extends ColorRanges {

    protected RatingColorSelector(int defaultColor, double[] ranges, int[] colors) {
        super(defaultColor, ranges, colors);
    }

    public static RatingColorSelector fromContext(Context context) {
        int defaultColor = ContextCompat.getColor(context, R.color.map_icon_drawable_circle_default);

        Resources res = context.getResources();

        TypedArray rangesArray = res.obtainTypedArray(R.array.map_icon_ranges);
        int rangesLength = rangesArray.length();
        double[] ranges = new double[rangesLength];
        // Each entry is read as a float and widened to double; an entry that is missing or not a
        // float becomes 0.
        for(int i = 0; i< rangesLength; i++)
            ranges[i] = rangesArray.getFloat(i, 0f);
        // recycle gives the TypedArray back to the system, so every read must come before it; the
        // same holds for the colors array below.
        rangesArray.recycle();

        TypedArray colorsArray = res.obtainTypedArray(R.array.map_icon_colors);
        int colorsLength = colorsArray.length();
        int[] colors = new int[colorsLength];
        for(int i = 0; i< colorsLength; i++)
            colors[i] = colorsArray.getColor(i, 0);
        colorsArray.recycle();
        return new RatingColorSelector(defaultColor, ranges, colors);
    }

    public int getColor(WifiProvider provider) {
        // A missing provider, summary or rating gives the default color instead of a
        // NullPointerException.
        if(provider == null
                || provider.getEvaluationSummary() == null
                || provider.getEvaluationSummary().getCumulativeRating() == null)
            return defaultColor;

        // The boxed rating is unboxed to double for the lookup; an index outside colors throws
        // ArrayIndexOutOfBoundsException.
        return colors[super.indexFor(provider.getEvaluationSummary().getCumulativeRating().doubleValue())];
    }
}
