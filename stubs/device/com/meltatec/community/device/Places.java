// Part of the map services' stand-ins (AMap's geocode and POI servers, the platform Geocoder): the
// small table of named places they answer from, read from places.json beside this file.
package com.meltatec.community.device;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Places {
    /** A named place; an empty district (or province, township) is one the place doesn't have. */
    static final class Place {
        String name;
        String address;
        String country;
        String province;
        String city;
        String district;
        String township;
        double lat;
        double lon;
    }

    private static List<Place> all;

    private Places() {}

    private static synchronized List<Place> all() {
        if (all == null) {
            try (Reader in = new InputStreamReader(Places.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)) {
                all = Arrays.asList(new Gson().fromJson(in, Place[].class));
            } catch (Exception e) {
                throw new IllegalStateException("places.json", e);
            }
        }
        return all;
    }

    /** The place nearest to the point. */
    static Place nearest(double lat, double lon) {
        double scale = Math.cos(Math.toRadians(lat));
        return all().stream().min(Comparator.comparingDouble(p ->
                Math.pow(p.lat - lat, 2) + Math.pow((p.lon - lon) * scale, 2))).orElse(null);
    }

    /** The places whose name or address holds the keyword (any case). */
    static List<Place> matching(String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place p : all()) {
            if (p.name.toLowerCase(Locale.ROOT).contains(k) || p.address.toLowerCase(Locale.ROOT).contains(k)) found.add(p);
        }
        return found;
    }
}
