// Stand-in for AMap's POI search server, which PoiSearch asks and which can't be had here: a shadow
// of com.amap.api.services.poisearch.PoiSearch registered for every run in
// src/test/resources/robolectric.properties. A keyword search is answered, on the main thread
// through the SDK's own listener call, with the places of the places table (Places) whose name or
// address holds the keyword, up to the query's page size.
package com.meltatec.community.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PoiSearch.class)
public class AMapPoiServer {
    private PoiSearch.Query query;
    private PoiSearch.OnPoiSearchListener listener;

    static PoiItem poi(Places.Place place) {
        PoiItem item = new PoiItem(place.name, new LatLonPoint(place.lat, place.lon), place.name, place.address);
        item.setProvinceName(place.province);
        item.setCityName(place.city);
        item.setAdName(place.district);
        return item;
    }

    @Implementation
    protected void __constructor__(Context context, PoiSearch.Query query) {
        this.query = query;
    }

    @Implementation
    protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void searchPOIAsyn() {
        ArrayList<PoiItem> items = new ArrayList<>();
        for (Places.Place place : Places.matching(query.getQueryString())) {
            if (items.size() < query.getPageSize()) items.add(poi(place));
        }
        PoiResult result = PoiResult.createPagedResult(query, null, Collections.singletonList(query.getQueryString()),
                Collections.emptyList(), query.getPageSize(), 1, items);
        PoiSearch.OnPoiSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) target.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
