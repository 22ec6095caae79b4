/*
 * Exercises the QR-scan and map-pick jobs. The scan test posts QRCode, checks that the request
 * parameters are saved to preferences, and shows the fake camera a generated code. The scanner's
 * result must then start QRLoginActivity carrying that code. The AMap test searches, picks the
 * second result, submits, and checks that the page callback gets the geocoded address and the
 * camera's resting coordinates. A second AMap case checks that the location button leaves the
 * camera still before any position is known. The Google-map case drags the fake map and hands the
 * screen's result to the page as request 666.
 */
package com.meltatec.community.media

import android.graphics.Bitmap
import android.graphics.Color
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.meltatec.community.R
import com.meltatec.community.activity.MapGoogleActivity
import com.meltatec.community.activity.MapViewActivity
import com.meltatec.community.activity.QRLoginActivity
import com.meltatec.community.backend.Backend
import com.meltatec.community.device.PhoneCamera
import com.meltatec.community.device.PlayServicesMap
import com.meltatec.community.zxing.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfigKeys
import unnamed.SpUtils

/** Jobs: QR scan (QRCode) and map pick (openSystemMap, and MapGoogleActivity's same contract). */
class ScanAndMapTest : WebPageTest() {

    private fun qr(text: String): Bitmap {
        // The BitMatrix is 400x400. Each set bit is drawn black and every other pixel white, so
        // the whole bitmap is a clean code image.
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        return Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 400) for (y in 0 until 400) setPixel(x, y, if (bits[x, y]) Color.BLACK else Color.WHITE)
        }
    }

    @Test
    fun scannedLoginCodeOpensTheLoginConfirmation() {
        openPage()
        post("""{"func":"QRCode","callback":"","params":{"orgId":"org1","memberId":"m1"}}""")
        // The bridge params are saved as a query string, orgId then memberId, before the scanner
        // opens.
        assertEquals("orgId=org1&memberId=m1", SpUtils.getString(AppConfigKeys.requestParams))
        val scanner = follow() as CaptureActivity
        // Backend.newQrLogin supplies the text the code encodes. The same string must reach
        // QRLoginActivity unchanged.
        val code = Backend.newQrLogin()
        PhoneCamera.show(qr(code))
        waitFor("the scan") { scanner.isFinishing }
        returnResult(page, scanner)
        // The confirmation screen is started from the application context, not for a result by the
        // page.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(QRLoginActivity::class.java.name, next.component!!.className)
        assertEquals(code, next.getStringExtra(AppConfigKeys.QR_RESULT))
    }

    @Test
    fun searchedPlaceGoesBackToThePage() {
        openPage()
        post("""{"func":"openSystemMap","callback":"onPlace","params":{}}""")
        val map = follow() as MapViewActivity
        press(map.findViewById(R.id.tv_submit))
        // Submitting before any place is chosen gives the empty-address toast.
        assertEquals(app.getString(R.string.address_is_empty), toast())
        press(map.findViewById(R.id.tv_search))
        val search = map.findViewById<EditText>(R.id.et_search)
        search.setText("西湖")
        // The search is triggered by the keyboard's search action, not by a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = map.findViewById<ListView>(R.id.lv_poi)
        waitFor("the places") { list.adapter.count > 0 }
        // Each row's text begins with the place name on its first line; substringBefore keeps only
        // that line. The order of the results is checked too.
        assertEquals(listOf("断桥残雪", "雷峰塔"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString().substringBefore("\n") })
        // Position 1 is the second result.
        list.performItemClick(null, 1, 1)
        // the map stops on the place; AMap's geocoding server names it
        waitFor("the address") { map.findViewById<TextView>(R.id.tv_address).text.isNotEmpty() }
        assertEquals("雷峰塔", map.findViewById<TextView>(R.id.tv_adname).text.toString())
        press(map.findViewById(R.id.tv_submit))
        returnResult(page, map)
        // the coordinates are where the map's camera came to rest on the place
        val (lat, lon) = Regex("""onPlace\(\{'locationName':'浙江省杭州市西湖区西湖街道南山路15号','latitude':'([\d.]+)','longitude':'([\d.]+)'}\)""")
            .matchEntire(script()!!)!!.destructured
        // A tolerance of 1e-4 degrees, because the values come from where the camera settled
        // rather than from fixed input.
        assertEquals(30.2317, lat.toDouble(), 1e-4)
        assertEquals(120.1488, lon.toDouble(), 1e-4)
    }

    @Test
    fun locationButtonBeforeAnyPositionLeavesTheMapWhereItIs() {
        val map = open(MapViewActivity::class.java)
        // Fails at once if the map was not created. The starting target is kept so it can be
        // compared after the press.
        val target = map.aMap!!.cameraPosition.target
        press(map.findViewById(R.id.fl_location))
        // LatLng equality: the target must be exactly unchanged.
        assertEquals(target, map.aMap!!.cameraPosition.target)
    }

    @Test
    fun googleMapSendsThePlaceAtTheCameraBack() {
        openPage()
        val map = open(MapGoogleActivity::class.java, android.content.Intent(app, MapGoogleActivity::class.java).putExtra("callback", "onPlace"))
        // Waits until the fake Play Services map has been shown.
        waitFor("the map") { PlayServicesMap.shown() != null }
        PlayServicesMap.shown().drag(LatLng(1.2868, 103.8545)) // a place with no district
        idle()
        // The address view joins its parts with no separators. The place has no district, so only
        // three parts appear.
        assertEquals("SingaporeSingaporeMerlion Park", map.findViewById<TextView>(R.id.tv_address).text.toString())
        press(map.findViewById(R.id.tv_submit))
        // nothing starts this screen: its result is handed to the page as the AMap screen's is (request 666)
        shadowOf(page).callOnActivityResult(666, shadowOf(map).resultCode, shadowOf(map).resultIntent)
        // The callback sends only the place name as locationName, with the dragged point's
        // coordinates as given.
        assertEquals("onPlace({'locationName':'Merlion Park','latitude':'1.2868','longitude':'103.8545'})", script())
    }
}
