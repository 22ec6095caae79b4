/*
 * Answers network questions through AppConfig.appContext, so callers need no Context of their own:
 * whether the active network is connected, and what kind it is. The kind comes from the connection
 * type and, for mobile networks, the subtype, mapped to a NetworkType. The Wi-Fi name and BSSID
 * instead come from the WifiManager of the context passed in.
 */
package com.meltatec.community.utlis

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import unnamed.AppConfig

/** Network state of the device, from ConnectivityManager (needs ACCESS_NETWORK_STATE). */
object NetworkUtils {

    enum class NetworkType { NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO }

    @Suppress("DEPRECATION")
    private fun activeInfo(): NetworkInfo? =
        (AppConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo

    /** True when the device has a connected network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = activeInfo()?.isConnected == true

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(): NetworkType {
        val info = activeInfo()
        // No active network, or one that is not available, reads as NETWORK_NO before its type is
        // looked at.
        if (info == null || !info.isAvailable) return NetworkType.NETWORK_NO
        if (info.type == ConnectivityManager.TYPE_WIFI) return NetworkType.NETWORK_WIFI
        // Any type other than Wi-Fi or mobile, such as Ethernet, is NETWORK_UNKNOWN.
        if (info.type != ConnectivityManager.TYPE_MOBILE) return NetworkType.NETWORK_UNKNOWN
        // Subtypes not listed fall to 3G (HSPA, for one, gives NETWORK_3G), while IWLAN and NR
        // both count as 4G.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NetworkType.NETWORK_2G
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_NR -> NetworkType.NETWORK_4G
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetworkType.NETWORK_UNKNOWN
            else -> NetworkType.NETWORK_3G
        }
    }

    @Suppress("DEPRECATION")
    private fun wifiInfo(context: Context) =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.connectionInfo

    /** The connected Wi-Fi's name, without the quotes Android puts around it. */
    @JvmStatic
    fun getWifiSsid(context: Context): String = wifiInfo(context)?.ssid?.removeSurrounding("\"") ?: ""

    /**
     * Empty when there is no connection info or it holds no BSSID.
     */
    @JvmStatic
    fun getWifiBssid(context: Context): String = wifiInfo(context)?.bssid ?: ""
}
