/*
 * Draws marker bitmaps on demand. Both public methods call drawIcon, each with its own size and
 * outline colour resource. The fill colour comes from a RatingColorSelector made once from the
 * constructor's context. Every call allocates a new bitmap.
 */
package co.galtalin.android.widget.mapicon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import co.galtalin.android.R;
import co.galtalin.api.client.model.place.WifiProvider;

/**
 * Map marker bitmaps for a provider: a dot filled with the colour of its cumulative rating, with a
 * light outline; the selected marker is larger with a dark outline.
 */
public class MarkerIconFactory {

    /**
     * Built once per factory and used for every icon it draws.
     */
    private final RatingColorSelector colorSelector;

    public MarkerIconFactory(Context context) {
        colorSelector = RatingColorSelector.fromContext(context);
    }

    public Bitmap createMarkerIcon(Context context, WifiProvider provider) {
        return drawIcon(context, provider, R.dimen.map_marker_icon_size, R.color.map_icon_outline);
    }

    public Bitmap createSelectedMarkerIcon(Context context, WifiProvider provider) {
        return drawIcon(context, provider, R.dimen.map_marker_icon_selected_size, R.color.map_icon_selected_outline);
    }

    private Bitmap drawIcon(Context context, WifiProvider provider, int sizeRes, int outlineColorRes) {
        Resources res = context.getResources();
        // Both dimensions come back in pixels for the context's density, so the bitmap matches
        // screen pixels.
        int size = res.getDimensionPixelSize(sizeRes);
        float outlineWidth = res.getDimensionPixelSize(R.dimen.map_marker_icon_outline_width);
        // The centre and the outer radius are both half the side; a 48 px icon has radius 24.
        float radius = size / 2f;

        // An ARGB_8888 bitmap starts fully transparent, so the corners outside the circle stay
        // see-through.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, outlineColorRes));
        // The outline is drawn first as a full disc, then the fill disc, inset by the outline
        // width, is drawn over it; in the other order the fill would be hidden. With radius 24 and
        // a 4 px outline, the fill has radius 20, leaving a 4 px ring.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(colorSelector.getColor(provider));
        canvas.drawCircle(radius, radius, radius - outlineWidth, paint);
        return bitmap;
    }
}
