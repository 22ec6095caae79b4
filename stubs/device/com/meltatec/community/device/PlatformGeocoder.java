// Stand-in for the platform's geocoding service (android.location.Geocoder has no provider under
// Robolectric): a shadow registered for every run in src/test/resources/robolectric.properties. A
// point is answered with the nearest place of the places table (Places): country, province as the
// admin area, city as the locality, district as the sub-locality (none where the place has none),
// and the place's name as the feature name.
package com.meltatec.community.device;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class PlatformGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Places.Place place = Places.nearest(latitude, longitude);
        if (place == null || maxResults < 1) return Collections.emptyList();
        Address address = new Address(Locale.getDefault());
        address.setCountryName(place.country);
        address.setAdminArea(empty(place.province));
        address.setLocality(empty(place.city));
        address.setSubLocality(empty(place.district));
        address.setFeatureName(place.name);
        address.setAddressLine(0, place.address);
        address.setLatitude(place.lat);
        address.setLongitude(place.lon);
        return Collections.singletonList(address);
    }

    private static String empty(String part) {
        return part == null || part.isEmpty() ? null : part;
    }
}
