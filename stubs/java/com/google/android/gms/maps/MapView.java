// Stand-in for the Maps library (play-services-maps), which needs the Play services app: a plain view with markers, drags and taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws a plain background and each marker's image standing on its point. A drag pans the camera
 * (move-started with REASON_GESTURE, then idle after the finger lifts) unless gestures are off; a
 * tap on or near a marker's image goes to the marker click listener.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created, moved, dragging;
    private float downX, downY, lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        // A marker without an icon is drawn as this red circle, 10 dp in radius and standing on
        // its point, not the real default pin.
        paint.setColor(0xFFD93025);
    }

    /**
     * savedInstanceState is ignored, so no camera position is restored as the real view would.
     */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : pending) {
            getMapAsync(callback);
        }
        pending.clear();
    }

    /** The map reaches the callback through the main looper once onCreate has been called. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (!created) {
            pending.add(callback);
            return;
        }
        map.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onDestroy() {
        created = false;
        pending.clear();
    }

    /**
     * These lifecycle calls do nothing here, while the real MapView needs them forwarded to run
     * and release the map.
     */
    public void onLowMemory() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!map.loaded && getWidth() > 0 && getHeight() > 0) {
            map.reportLoaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDEAE2);
        List<Marker> markers = new ArrayList<>(map.markers);
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        float radius = defaultRadius();
        for (Marker marker : markers) {
            float[] at = map.toScreen(marker.getPosition());
            Bitmap icon = marker.getIconBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, at[0] - icon.getWidth() / 2f, at[1] - icon.getHeight(), null);
            } else {
                canvas.drawCircle(at[0], at[1] - radius, radius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    moved = true;
                    dragging = map.uiSettings.gesturesEnabled;
                    if (dragging) {
                        map.move(map.getCameraPosition(), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                    }
                }
                if (dragging) {
                    map.pan(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.postIdle();
                } else if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    Marker marker = markerAt(event.getX(), event.getY(), slop);
                    if (marker != null) {
                        map.click(marker);
                    }
                }
                moved = dragging = false;
                break;
        }
        return true;
    }

    /** The topmost marker whose image, widened by the touch slop, holds the point. */
    private Marker markerAt(float x, float y, float slop) {
        Marker hit = null;
        for (Marker marker : map.markers) {
            float[] at = map.toScreen(marker.getPosition());
            Bitmap icon = marker.getIconBitmap();
            float halfWidth = (icon != null ? icon.getWidth() / 2f : defaultRadius()) + slop;
            float height = icon != null ? icon.getHeight() : 2 * defaultRadius();
            if (Math.abs(x - at[0]) <= halfWidth && y <= at[1] + slop && y >= at[1] - height - slop
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        return hit;
    }

    private float defaultRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }
}
