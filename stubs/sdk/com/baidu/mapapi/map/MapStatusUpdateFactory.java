/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is not served here: makes changes of the map's status.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    static final float MIN_ZOOM = 4f;
    static final float MAX_ZOOM = 21f;

    private MapStatusUpdateFactory() {
    }

    static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus cur, int w, int h) {
                return new MapStatus.Builder(cur).target(target).build();
            }
        };
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus cur, int w, int h) {
                return new MapStatus.Builder(cur).target(target).zoom(clamp(zoom)).build();
            }
        };
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus cur, int w, int h) {
                return new MapStatus.Builder(cur).zoom(clamp(zoom)).build();
            }
        };
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus cur, int w, int h) {
                return new MapStatus.Builder(cur).zoom(clamp(cur.zoom + 1)).build();
            }
        };
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus cur, int w, int h) {
                return new MapStatus.Builder(cur).zoom(clamp(cur.zoom - 1)).build();
            }
        };
    }

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus cur, int w, int h) {
                return status;
            }
        };
    }

    /** Centre on the box, at the largest zoom at which the box still spans no more than the view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus cur, int w, int h) {
                double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                        bounds.northeast.longitude - bounds.southwest.longitude);
                float zoom = span <= 0 ? cur.zoom : clamp((float) Math.floor(Math.log(360.0 / span) / Math.log(2)));
                return new MapStatus.Builder(cur).target(bounds.getCenter()).zoom(zoom).build();
            }
        };
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return newLatLngBounds(bounds);
    }
}
