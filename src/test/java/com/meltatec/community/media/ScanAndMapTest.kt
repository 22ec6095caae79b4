package com.meltatec.community.media

import android.graphics.Bitmap
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.google.android.gms.maps.model.LatLng
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.meltatec.community.FaceCertification.StandInCamera
import com.meltatec.community.R
import com.meltatec.community.activity.MapGoogleActivity
import com.meltatec.community.activity.MapViewActivity
import com.meltatec.community.activity.QRLoginActivity
import com.meltatec.community.backend.Backend
import com.meltatec.community.zxing.CaptureActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.AppConfigKeys
import unnamed.SpUtils

/**
 * Test stand-in for the platform's geocoding service (android.location.Geocoder has no provider
 * under Robolectric): it answers every point with the addresses in [known].
 */
@Implements(Geocoder::class)
class Places {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = known.take(maxResults)

    companion object { var known = listOf<Address>() }
}

/** Jobs: QR scan (QRCode) and map pick (openSystemMap, and MapGoogleActivity's same contract). */
@Config(shadows = [Places::class])
class ScanAndMapTest : WebPageTest() {

    private fun qr(text: String): Bitmap {
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        return Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 400) for (y in 0 until 400) setPixel(x, y, if (bits[x, y]) Color.BLACK else Color.WHITE)
        }
    }

    @Test
    fun scannedLoginCodeOpensTheLoginConfirmation() {
        openPage()
        post("""{"func":"QRCode","callback":"","params":{"orgId":"org1","memberId":"m1"}}""")
        assertEquals("orgId=org1&memberId=m1", SpUtils.getString(AppConfigKeys.requestParams))
        val scanner = follow() as CaptureActivity
        val code = Backend.newQrLogin()
        StandInCamera.show(qr(code))
        idle()
        returnResult(page, scanner)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(QRLoginActivity::class.java.name, next.component!!.className)
        assertEquals(code, next.getStringExtra(AppConfigKeys.QR_RESULT))
    }

    @Test
    fun pickedPointGoesBackToThePage() {
        openPage()
        post("""{"func":"openSystemMap","callback":"onPlace","params":{}}""")
        val map = follow() as MapViewActivity
        press(map.findViewById(R.id.tv_submit))
        assertEquals(app.getString(R.string.address_is_empty), toast())
        // the map stops on a point; AMap's geocoding server answers for it
        val query = RegeocodeQuery(LatLonPoint(30.25, 120.16), 500f, "autonavi")
        map.onRegeocodeSearched(RegeocodeResult(query, RegeocodeAddress().apply { formatAddress = "West Lake's shore" }), 1000)
        press(map.findViewById(R.id.tv_submit))
        returnResult(page, map)
        assertEquals("onPlace({'locationName':'West Lake\\'s shore','latitude':'30.25','longitude':'120.16'})", script())
    }

    @Test
    fun googleMapSendsTheAddressAtTheCameraBack() {
        openPage()
        val address = Address(Locale.CHINA).apply { countryName = "中国"; subLocality = "西湖区"; featureName = "断桥" }
        Places.known = listOf(address)
        val map = open(MapGoogleActivity::class.java, android.content.Intent(app, MapGoogleActivity::class.java).putExtra("callback", "onPlace"))
        map.resolveAddress(LatLng(30.26, 120.15))   // the camera-idle handler, for the map's camera target
        assertEquals("西湖区断桥", map.findViewById<android.widget.TextView>(R.id.tv_address).text.toString())
        press(map.findViewById(R.id.tv_submit))
        // nothing starts this screen: its result is handed to the page as the AMap screen's is (request 666)
        shadowOf(page).callOnActivityResult(666, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        assertEquals("onPlace({'locationName':'西湖区断桥','latitude':'','longitude':''})", script())
    }
}
