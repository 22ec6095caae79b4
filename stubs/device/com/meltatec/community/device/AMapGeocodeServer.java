// Stand-in for AMap's geocoding server, which GeocodeSearch asks and which can't be had here: a
// shadow of com.amap.api.services.geocoder.GeocodeSearch registered for every run in
// src/test/resources/robolectric.properties. A point is answered, on the main thread through the
// SDK's own listener call, with the address of the nearest place in the places table (Places) and,
// as POIs, the places within the query's radius.
package com.meltatec.community.device;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GeocodeSearch.class)
public class AMapGeocodeServer {
    private GeocodeSearch.OnGeocodeSearchListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        Places.Place place = Places.nearest(point.getLatitude(), point.getLongitude());
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress(place.address);
        address.setCountry(place.country);
        address.setProvince(place.province);
        address.setCity(place.city);
        address.setDistrict(place.district);
        address.setTownship(place.township);
        List<PoiItem> pois = new ArrayList<>();
        float[] metres = new float[1];
        Location.distanceBetween(point.getLatitude(), point.getLongitude(), place.lat, place.lon, metres);
        if (metres[0] <= query.getRadius()) {
            pois.add(AMapPoiServer.poi(place));
        }
        address.setPois(pois);
        GeocodeSearch.OnGeocodeSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) target.onRegeocodeSearched(new RegeocodeResult(query, address), AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
