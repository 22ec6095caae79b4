/*
 * Binder proxy for the street view panorama delegate interface, identified by its descriptor
 * string.
 */
package unnamed;

import android.os.IBinder;

public final class StreetViewPanoramaDelegateProxy extends RemoteProxyBase implements StreetViewPanoramaDelegate {
    public StreetViewPanoramaDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
    }
}
