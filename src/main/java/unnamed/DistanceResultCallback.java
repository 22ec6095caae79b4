/*
 * Callback that receives a route distance result together with an integer error code.
 */
package unnamed;

import com.amap.api.services.route.DistanceResult;

public interface DistanceResultCallback {
    void onDistanceResult(DistanceResult distanceResult,int errorCode);
}
