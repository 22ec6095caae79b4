package unnamed;

import com.amap.api.services.route.TruckRouteRestult;

public interface TruckRouteResultCallback {
    /**
     * Receives a truck route result along with its error code.
     */
    void onTruckRouteResult(TruckRouteRestult result,int errorCode);
}
