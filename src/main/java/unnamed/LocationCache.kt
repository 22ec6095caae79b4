package unnamed

import com.google.android.gms.maps.model.LatLng

/**
 * The last position the Google map reported (MapGoogleActivity), kept for the process.
 */
object LocationCache {
    @JvmStatic
    var lastLatLng: LatLng? = null
}
