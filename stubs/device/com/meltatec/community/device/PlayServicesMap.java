// Stand-in for Google Play services' map (com.google.android.gms.maps), which draws nothing and never
// delivers a map here, with no Play services app on the device: shadows registered for every run in
// src/test/resources/robolectric.properties. SupportMapFragment.getMapAsync hands over a plain map
// that keeps its camera (each camera update the screen makes moves it and ends in a camera-idle
// report) and hands out the markers the screen adds. A user's touch on the map shown last is played with
// PlayServicesMap.shown().tap(point) (a tap on the map) and .drag(point) (the map dragged until the
// point is under the centre).
package com.meltatec.community.device;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shadows of the Play services map classes that draw nothing. getMapAsync posts a plain map to the
 * callback on the main thread and keeps it for shown(). The map holds only a camera position,
 * which camera updates from the shadowed factory move, and each move or drag posts a camera-idle
 * report to the main looper. Markers keep just their position and title.
 */
public final class PlayServicesMap {
    private static PlainMap shown;

    private PlayServicesMap() {}

    /** The map handed over last. */
    public static PlainMap shown() {
        return shown;
    }

    @Implements(SupportMapFragment.class)
    public static class MapFragment {
        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            GoogleMap map = Shadow.newInstanceOf(GoogleMap.class);
            shown = Shadow.extract(map);
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }

        @Resetter
        public static void reset() {
            shown = null;
        }
    }

    @Implements(GoogleMap.class)
    public static class PlainMap {
        private final Handler main = new Handler(Looper.getMainLooper());
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        private UiSettings settings;
        private GoogleMap.OnCameraIdleListener idleListener;
        private GoogleMap.OnMapClickListener clickListener;

        /** The user taps the map at the point. */
        public void tap(LatLng point) {
            if (clickListener != null) clickListener.onMapClick(point);
        }

        /** The user drags the map until the point is under the centre. */
        public void drag(LatLng point) {
            camera = new CameraPosition(point, camera.zoom, camera.tilt, camera.bearing);
            idle();
        }

        private void idle() {
            main.post(() -> {
                if (idleListener != null) idleListener.onCameraIdle();
            });
        }

        @Implementation
        protected CameraPosition getCameraPosition() {
            return camera;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            camera = CameraUpdates.apply(update, camera);
            idle();
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            // Moves at once, with no animation, unlike the real map.
            moveCamera(update);
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            // The icon, snippet and other options are dropped, and nothing is drawn.
            Marker marker = Shadow.newInstanceOf(Marker.class);
            PlainMarker plain = Shadow.extract(marker);
            plain.position = options.getPosition();
            plain.title = options.getTitle();
            return marker;
        }

        @Implementation
        protected UiSettings getUiSettings() {
            if (settings == null) settings = Shadow.newInstanceOf(UiSettings.class);
            return settings;
        }

        /**
         * Ignored, with no location-permission check, where the real map throws a
         * SecurityException without that permission.
         */
        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
        }

        @Implementation
        protected void setOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener listener) {
        }

        @Implementation
        protected void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
            clickListener = listener;
        }

        @Implementation
        protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
            idleListener = listener;
        }
    }

    /** Camera updates: where each one moves the camera to (and to which zoom, if it says). */
    @Implements(CameraUpdateFactory.class)
    public static class CameraUpdates {
        private static final Map<CameraUpdate, Object[]> MOVES = Collections.synchronizedMap(new WeakHashMap<>());

        static CameraPosition apply(CameraUpdate update, CameraPosition from) {
            Object[] move = MOVES.get(update);
            // An update the shadowed factory did not make leaves the camera where it is.
            if (move == null) return from;
            float zoom = move[1] == null ? from.zoom : (Float) move[1];
            return new CameraPosition((LatLng) move[0], zoom, from.tilt, from.bearing);
        }

        private static CameraUpdate update(LatLng target, Float zoom) {
            CameraUpdate update = ReflectionHelpers.callConstructor(CameraUpdate.class,
                    ReflectionHelpers.ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(target)));
            MOVES.put(update, new Object[]{target, zoom});
            return update;
        }

        @Implementation
        protected static CameraUpdate newLatLng(LatLng target) {
            return update(target, null);
        }

        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return update(target, zoom);
        }
    }

    @Implements(Marker.class)
    public static class PlainMarker {
        private LatLng position;
        private String title;

        @Implementation
        protected void setPosition(LatLng position) {
            this.position = position;
        }

        @Implementation
        protected LatLng getPosition() {
            return position;
        }

        @Implementation
        protected void setTitle(String title) {
            this.title = title;
        }

        @Implementation
        protected String getTitle() {
            return title;
        }

        @Implementation
        protected void showInfoWindow() {
        }
    }

    @Implements(UiSettings.class)
    public static class PlainUiSettings {
        @Implementation
        protected void setZoomControlsEnabled(boolean enabled) {
        }

        @Implementation
        protected void setCompassEnabled(boolean enabled) {
        }

        @Implementation
        protected void setMyLocationButtonEnabled(boolean enabled) {
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class MarkerIcons {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap image) {
            return new BitmapDescriptor(ObjectWrapper.wrap(image));
        }
    }
}
