// Stand-in for the Google Maps SDK's map view: draws what the GoogleMap holds (plain shapes, tiles from the
// overlays' providers), shows info windows and the my-location button, and turns taps into the map's listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;

final class MapSurface extends RelativeLayout {
    private static final int LAND_COLOR = 0xFFE8E4D8;
    private static final int MARKER_COLOR = 0xFFD93025;

    final GoogleMap map = new GoogleMap(this);
    private final View myLocationButton;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker selected;
    private View infoWindow;
    private float downX;
    private float downY;

    MapSurface(Context context) {
        super(context);
        setWillNotDraw(false);
        myLocationButton = new View(context);
        myLocationButton.setTag("GoogleMapMyLocationButton");
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setBackgroundColor(0xFF1A73E8);
        myLocationButton.setVisibility(GONE);
        myLocationButton.setOnClickListener(v -> {
            if (map.myLocationButtonClickListener != null) {
                // The returned boolean is ignored, so returning false never centres the camera on
                // the user as Google Maps does.
                map.myLocationButtonClickListener.onMyLocationButtonClick();
            }
        });
        LayoutParams params = new LayoutParams(dp(40), dp(40));
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.setMargins(dp(12), dp(12), dp(12), dp(12));
        addView(myLocationButton, params);
    }

    void updateControls() {
        boolean shown = map.myLocationEnabled && map.getUiSettings().isMyLocationButtonEnabled();
        myLocationButton.setVisibility(shown ? VISIBLE : GONE);
    }

    /** Redraws and keeps an open info window on its marker after a camera move. */
    void refresh() {
        if (selected != null) {
            showInfoWindow(selected);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_NONE ? Color.WHITE : LAND_COLOR);
        Projection projection = map.getProjection();
        for (TileOverlay overlay : map.tileOverlays) {
            drawTiles(canvas, overlay.getTileProvider(), projection);
        }
        for (Circle circle : map.circles) {
            Point center = projection.toScreenLocation(circle.getCenter());
            float radius = (float) (circle.getRadius() / projection.metresPerPixel(circle.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
        }
        for (Polyline line : map.polylines) {
            if (!line.isVisible()) {
                continue;
            }
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MARKER_COLOR);
        for (Marker marker : map.markers) {
            // A marker without an icon bitmap is drawn as a plain 16dp red oval in place of the
            // Google Maps pin.
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, null, markerBounds(marker, projection), null);
            } else {
                canvas.drawOval(markerBounds(marker, projection), paint);
            }
        }
    }

    private void drawTiles(Canvas canvas, TileProvider provider, Projection projection) {
        // getTile runs on the UI thread during every draw, and the decoded tiles are not cached,
        // whereas Google Maps calls providers from background threads.
        int zoom = Math.max(0, Math.round(map.camera.zoom));
        int count = 1 << zoom;
        double size = projection.scale / count;
        int firstY = Math.max(0, (int) Math.floor(projection.top / size));
        int lastY = Math.min(count - 1, (int) Math.floor((projection.top + getHeight()) / size));
        for (int x = (int) Math.floor(projection.left / size); x <= (int) Math.floor((projection.left + getWidth()) / size); x++) {
            for (int y = firstY; y <= lastY; y++) {
                Tile tile = provider.getTile(Math.floorMod(x, count), y, zoom);
                Bitmap image = tile == null || tile.data == null ? null : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                if (image != null) {
                    float left = (float) (x * size - projection.left);
                    float top = (float) (y * size - projection.top);
                    canvas.drawBitmap(image, null, new RectF(left, top, left + (float) size, top + (float) size), null);
                }
            }
        }
    }

    /** The marker's image box, its bottom centre on the marker's position. */
    private RectF markerBounds(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        int width = icon != null ? icon.getWidth() : dp(16);
        int height = icon != null ? icon.getHeight() : dp(16);
        return new RectF(point.x - width / 2f, point.y - height, point.x + width / 2f, point.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags and pinches never move the camera; only taps and long presses are handled.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // A long press is recognised only when the finger lifts, not once the timeout passes
            // while it is still down, as in Google Maps.
            tap(event.getX(), event.getY(), event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout());
        }
        return true;
    }

    private void tap(float x, float y, boolean longPress) {
        Projection projection = map.getProjection();
        LatLng point = projection.fromScreenLocation(new Point(Math.round(x), Math.round(y)));
        if (longPress) {
            if (map.mapLongClickListener != null) {
                map.mapLongClickListener.onMapLongClick(point);
            }
            return;
        }
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (markerBounds(marker, projection).contains(x, y)) {
                // Without a listener, or when it returns false, only the info window opens; Google
                // Maps also centres the camera on the marker.
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
                return;
            }
        }
        showInfoWindow(null);
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(point);
        }
    }

    /** Shows the marker's info window above it (adapter view, else title and snippet); null closes it. */
    private void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        selected = null;
        infoWindow = null;
        if (marker == null) {
            return;
        }
        View window = null;
        if (map.infoWindowAdapter != null) {
            window = map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            window = text;
        }
        if (window == null) {
            return;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(v -> {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        window.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        RectF bounds = markerBounds(marker, map.getProjection());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.round(bounds.centerX() - window.getMeasuredWidth() / 2f);
        params.topMargin = Math.round(bounds.top - window.getMeasuredHeight());
        // The window is added as a live child view, so buttons inside it react here, while Google
        // Maps draws it as a static image.
        addView(window, params);
        selected = marker;
        infoWindow = window;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
