/*
 * Exposes Wi-Fi and location queries to a WebView page through @JavascriptInterface methods that
 * return strings or ints. Before use, the Wi-Fi methods lazily fetch WifiManager through
 * initWifiManager. myLocation asks for location permission and, when it is granted, copies the
 * last known fix from MainActivity's AMap client into the shared location field. It then formats
 * whatever that field holds as a JSON string. The context must be a MainActivity, which is also a
 * FragmentActivity, or the casts in myLocation fail.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.meltatec.community.MainActivity
import org.json.JSONObject

class WifiLocationBridge( context: Context) {
    var wifiManager: WifiManager? = null
    var wifiInfo: WifiInfo? = null
    var locationClient: AMapLocationClient? = null
    /**
     * WebView runs bridge methods on a background thread, and this field is written inside the
     * permission callback, so volatile makes that write visible to later reads.
     */
    @Volatile var location: AMapLocation? = null

    private
    var context: Context
    private val ssidKey = "SSID"
    private val bssidKey = "BSSID"

    @JavascriptInterface
    fun androidGetConnectedWifi(): String? {

        initWifiManager()

        // Refreshed on every call, so a network change made after initWifiManager still shows up.
        wifiInfo = wifiManager!!.connectionInfo

        if (wifiInfo == null) return null
        // Returns null unless Wi-Fi is fully enabled, which includes the time while it is still
        // turning on.
        if (wifiManager!!.wifiState != WifiManager.WIFI_STATE_ENABLED) return null

        try {
            val json = JSONObject()
            val ssid = wifiInfo!!.ssid
            // 去除引号
            val unquotedSsid = ssid.replace("\"", "")
            // Android reports UTF-8 SSIDs wrapped in quotes, so "Home" becomes Home; every quote
            // is removed, including any inside the name.
            json.put(ssidKey, unquotedSsid)
            json.put(bssidKey, wifiInfo!!.bssid)

            return json.toString()
        } catch (exception: Exception) {
            // A JSONException from put ends up here, and the method then falls through to null.
            exception.printStackTrace()
        }

        return null
    }

    // 未开启：WifiManager.WIFI_STATE_DISABLED  1
    // 已开启：WifiManager.WIFI_STATE_ENABLED 3
    @JavascriptInterface
    fun androidNetworkStatus(): Int {
        initWifiManager()
        // The raw state can also be the disabling, enabling or unknown state, not only the two
        // values listed above.
        return wifiManager!!.wifiState
    }

    /**
     * Called at the start of each Wi-Fi bridge method, which keeps the !! on wifiManager from
     * failing.
     */
    fun initWifiManager() {
        if (wifiManager == null) {
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiInfo = wifiManager!!.connectionInfo
        }
    }

    @JavascriptInterface
    fun myAndroid(): String {
        // Always returns the string "true", which a page can test to see whether the bridge is
        // attached.
        return true.toString()
    }


    //高德网络坐标服务
    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun myLocation(): String {

        //判断权限权限
        PermissionRequester(context as FragmentActivity)
            .request(Manifest.permission.ACCESS_FINE_LOCATION,  Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe { result ->

                if (result.granted) {
                    // 用户授予了定位权限
                    locationClient = (context as MainActivity).locationClient
                    // lastKnownLocation is read immediately after startLocation, so it reflects
                    // whatever fix the client already held.
                    locationClient!!.startLocation()
                    location = locationClient!!.lastKnownLocation

                } else if (result.shouldShowRationale) { // 用户征拒绝了权限申请但未勾选不再询问
                    ToastUtils.showToast("您拒绝了权限申请")
                } else { // 用户勾选了不再询问
                    AppSettingsOpener.openAppSettings(context)
                }
            }


        // location is read after subscribe returns. If the permission result arrives later, the
        // new value is only seen on a following call, and until then any earlier value stays in
        // place.
        if (location != null) {

            //组合字符串返回前端
            val str = StringBuffer()
            str.append("{")
            if (location!!.errorCode == AMapLocation.LOCATION_SUCCESS) {
                str.append("\"success\":true")
            } else {
                str.append("\"success\":false")
            }

            //经度
            str.append(",\"longitude\":" + location!!.longitude)
            str.append(",\"latitude\":" + location!!.latitude)

            // Country and address are added only when both are present. An empty address adds a
            // comma-joined message of errorCode, errorInfo and locationDetail instead, and a
            // present address with an empty country adds neither. Example:
            // {"success":true,"longitude":120.1,"latitude":30.2,"country":"中国","address":"…"}.
            if (!TextUtils.isEmpty(location!!.country) && !TextUtils.isEmpty(location!!.address)) {
                str.append(",\"country\":" + JSONObject.quote(location!!.country))
                str.append(",\"address\":" + JSONObject.quote(location!!.address))
            } else if (TextUtils.isEmpty(location!!.address)) {
                str.append(",\"message\":" + JSONObject.quote((location!!.errorCode).toString() + "," + location!!.errorInfo + "," + location!!.locationDetail))
            }

            str.append("}")

            return str.toString()
        }
        // An empty string means no fix has been stored yet.
        return ""
    }

    @JavascriptInterface
    fun androidGotoSetting() {
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
    }

    /**
     * Stores the constructor context in the private field that every bridge method uses.
     */
    init {
        this.context = context;

    }
}
