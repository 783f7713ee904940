// Stand-in for the Maps library (play-services-maps), which needs the Play services app: markers, camera and listeners, no tiles.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final MapView view;
    final List<Marker> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    final Handler handler = new Handler(Looper.getMainLooper());
    int left, top, right, bottom;
    boolean loaded;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback loadedCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /** No tiles are drawn, so the map type, indoor maps and buildings change nothing. */
    public void setMapType(int type) {
    }

    /**
     * Only the permission check runs, which the real map also makes; no my-location dot or button
     * is drawn.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    /**
     * Always returns the argument, whereas the real map returns false when indoor maps can't be
     * enabled, e.g. when another map already shows them.
     */
    public boolean setIndoorEnabled(boolean enabled) {
        return enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Insets in pixels; the camera target sits at the centre of the area inside them. */
    public void setPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Reports move-started (REASON_DEVELOPER_ANIMATION) now, sets the camera, and posts idle. */
    public void moveCamera(CameraUpdate update) {
        move(resolve(update), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** As moveCamera: the animation ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Called once, posted, when the map view has been laid out (at once if it already was). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            reportLoaded();
        }
    }

    void reportLoaded() {
        loaded = true;
        final OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    void move(CameraPosition to, int reason) {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(reason);
        }
        camera = to;
        view.invalidate();
        if (reason != OnCameraMoveStartedListener.REASON_GESTURE) {
            postIdle();
        }
    }

    void postIdle() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    /** A drag of the view by (dx, dy) pixels. */
    void pan(float dx, float dy) {
        camera = new CameraPosition(fromScreen(centreX() - dx, centreY() - dy), camera.zoom);
        view.invalidate();
    }

    /** Marker tap: the listener, or by default the camera centres on the marker. */
    void click(Marker marker) {
        // Unlike the real map, the default only moves the camera and shows no info window.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            move(new CameraPosition(marker.getPosition(), camera.zoom), OnCameraMoveStartedListener.REASON_API_ANIMATION);
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.bounds == null) {
            return new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : clampZoom(update.zoom));
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
        }
        LatLngBounds b = update.bounds;
        double x0 = mercX(b.southwest), spanX = mercX(b.northeast) - x0;
        double y0 = mercY(b.northeast), spanY = mercY(b.southwest) - y0;
        double w = view.getWidth() - left - right - 2 * update.padding, h = view.getHeight() - top - bottom - 2 * update.padding;
        double tile = 256 * density();
        double zoom = Math.min(Math.log(w / (spanX * tile)), Math.log(h / (spanY * tile))) / Math.log(2);
        return new CameraPosition(fromMerc(x0 + spanX / 2, y0 + spanY / 2), clampZoom((float) zoom));
    }

    private static float clampZoom(float zoom) {
        return Float.isNaN(zoom) ? 2 : Math.max(2, Math.min(21, zoom));
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return 256 * density() * Math.pow(2, camera.zoom);
    }

    private float centreX() {
        return left + (view.getWidth() - left - right) / 2f;
    }

    private float centreY() {
        return top + (view.getHeight() - top - bottom) / 2f;
    }

    float[] toScreen(LatLng point) {
        double dx = mercX(point) - mercX(camera.target);
        dx = dx > 0.5 ? dx - 1 : dx < -0.5 ? dx + 1 : dx;
        double dy = mercY(point) - mercY(camera.target);
        return new float[] {(float) (centreX() + dx * worldSize()), (float) (centreY() + dy * worldSize())};
    }

    LatLng fromScreen(float x, float y) {
        return fromMerc(mercX(camera.target) + (x - centreX()) / worldSize(), mercY(camera.target) + (y - centreY()) / worldSize());
    }

    private static double mercX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double mercY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromMerc(double x, double y) {
        y = Math.max(0, Math.min(1, y));
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
