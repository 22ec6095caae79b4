/*
 * Lets the user pick a point on a Google map and returns it to the activity that started this one,
 * as a JavaScript call string. onCreate wires the buttons and requests the map. onMapReady centres
 * on the first device fix, drops a custom marker and zooms in two seconds later. Map taps move the
 * marker and camera, and each time the camera settles its centre is reverse-geocoded into the
 * labels, locationName, latitudeText and longitudeText. The submit button formats those three
 * shared fields into the result, so whichever geocode or marker move wrote them last decides what
 * is sent.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.meltatec.community.R
import com.meltatec.community.utlis.KeyboardUtils

import unnamed.LocationCache

import java.io.IOException
import java.util.Locale

class MapGoogleActivity : AppCompatActivity(), View.OnClickListener, OnMapReadyCallback {

    private var statusCode = ""
    private var adNameView: TextView? = null
    private var addressView: TextView? = null
    /**
     * Fallback address text, kept when geocoding fails or finds nothing; resolveAddress restores
     * it before every lookup.
     */
    private var addressText = "获取不到地址 \n"
    /**
     * Name sent back on submit; both geocoding methods set it from addressText.
     */
    private var locationName = ""
    /**
     * Coordinates as strings for the submit result, written by showMarker and by the camera-idle
     * listener, whichever ran last.
     */
    private var latitudeText = ""
    private var longitudeText = ""
    private var googleMap: GoogleMap? = null
    private var markerOptions: MarkerOptions? = null
    private var marker: Marker? = null
    /**
     * Latest device fix from the my-location listener; it stays null until the first fix, so the
     * locate button does nothing before then.
     */
    private var currentLatLng: LatLng? = null
    private var uiSettings: UiSettings? = null

    @SuppressLint("SetTextI18n")
    fun resolveAddress(latLng: LatLng): String {
        // 初始化Geocoder
        val gecoder = Geocoder(this, Locale.getDefault())
        // Reset first so a failed or empty lookup returns the fallback rather than the previous
        // address.
        addressText = "获取不到地址 \n"
        //利用Geocoder获得Address对象
        try {
            //提供纬度，经度信息，以及最多返回的结果数
            val addressList = gecoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
            if(addressList != null && addressList.size > 0){
                //Address 类似于一个存储地址信息的数组，这个数组中就有一个变量，保存我们所要识别的地址
                val address = addressList[0]
                for(i in 0 until address.maxAddressLineIndex){
                    val addressLine = address.getAddressLine(i)
                }
                //获取国家
                val countryName = address.countryName
                Log.i("location", "address.getCountryName()==$countryName")
                //获取省份（直辖市也算省份）
                val adminArea = address.adminArea
                Log.i("location", "address.getAdminArea()==$adminArea")
                //获取 城市
                val locality = address.locality
                Log.i("location", "address.getLocality()==$locality")
                //获取区县
                val subLocality = address.subLocality
                Log.i("location", "address.getSubLocality()==$subLocality")
                //获取 街道
                val featureName = address.featureName
                Log.i("location", "address.getFeatureName()==$featureName")
                // The short form is district plus street, and a null district is dropped: null and
                // "Main St" give "Main St".
                addressText = (subLocality ?: "") + featureName
                adNameView!!.text = featureName
                addressView!!.text = (subLocality ?: "") + featureName
                // Outside the country named in this comparison, the label shows the full chain
                // from country to street, while addressText and the returned value keep the short
                // form.
                if (address.countryName != "中国"){
                    var str = address.countryName+address.adminArea+address.locality+address.subLocality+address.featureName
                    // Null parts were concatenated as the text "null", so they are stripped here:
                    // "Japan"+"Tokyo"+null+null+"1-2" becomes "JapanTokyonullnull1-2" and then
                    // "JapanTokyo1-2".
                    str = str.replace("null","")
                    addressView!!.text = str
                }




            }
        } catch (e: IOException) {
            // An IOException from the geocoder leaves the fallback text in place.
            e.printStackTrace()
        }
        // locationName is overwritten on every call, including with the fallback when the lookup
        // fails.
        locationName = addressText
        return addressText
    }

    /**
     * Called from onMapReady before the listeners are set; the built-in zoom and locate buttons
     * are off, and onClick handles the layout's own zoom and locate views instead.
     */
    private fun configureMap() {
        uiSettings = googleMap!!.uiSettings
        uiSettings!!.setZoomControlsEnabled(false)
        uiSettings!!.setZoomControlsEnabled(false)
        uiSettings!!.setCompassEnabled(true)
        uiSettings!!.setMyLocationButtonEnabled(false)
        // Turning on the my-location layer is what makes the location-change listener in
        // onMapReady receive fixes.
        googleMap!!.setMyLocationEnabled(true)
        googleMap!!.setMyLocationEnabled(true)
        googleMap!!.setMyLocationEnabled(true)
    }


    override fun onMapReady(map: GoogleMap?) {
        this.googleMap = map
        // 配置地图的内部结构
        configureMap()
        // Captured by the listener closure, so only the first fix geocodes and recentres the map;
        // later fixes just update currentLatLng and LocationCache.
        var isFirstLoc = true
        googleMap?.run {
            this.setOnMyLocationChangeListener { location ->
                this@MapGoogleActivity.setCurrentLatLng(LatLng(location.latitude,
                    location.longitude
                ))
                LocationCache.lastLatLng = LatLng(location.latitude,
                    location.longitude
                )
                if (isFirstLoc) {
                    updateAddressFromLocation(location)
                    val ll = LatLng(location.latitude,
                        location.longitude
                    )
                    this@MapGoogleActivity.showMarker(ll)
                    googleMap!!.moveCamera(CameraUpdateFactory.newLatLng(ll))
                    // After 2000 ms the marker moves to whatever fix is current by then and the
                    // camera zooms to level 18 around it, so a newer fix replaces the first one.
                    Handler().postDelayed({
                        if (getCurrentLatLng() != null) {
                            val ll = getCurrentLatLng()
                            showMarker(ll!!)
                        }
                        googleMap?.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(getCurrentLatLng(), 18f)
                        )
                    }, 2000)
                    isFirstLoc = false
                }
                // Runs for every handled fix, not only the first, turning the location layer off
                // after each one.
                googleMap!!.isMyLocationEnabled = false
            }

            // A tap moves the marker there; the camera move then fires the idle listener, which
            // geocodes the same point again.
            this.setOnMapClickListener { clickedLatLng ->
                val latLng = LatLng(clickedLatLng.latitude,
                    clickedLatLng.longitude
                )
                showMarker(latLng)
                googleMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
            }

            // Whenever the camera settles, after a drag, a tap or a zoom button, the centre is
            // re-geocoded and becomes the submitted coordinate, replacing the marker position
            // written by showMarker.
            this.setOnCameraIdleListener {
                val target = googleMap!!.cameraPosition.target
                resolveAddress(target)
                latitudeText = target.latitude.toString()
                longitudeText = target.longitude.toString()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                handleBackPress()
            }
            R.id.tv_submit -> {
                // Without a callback extra the activity just finishes with no result set.
                val callback = intent.getStringExtra("callback")
                if (callback != null) {
                    // 转义地址名称，避免破坏生成的脚本
                    val escapedName = locationName.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                    // With callback "cb" this yields e.g.
                    // cb({'locationName':'X','latitude':'31.2','longitude':'121.4'}); the
                    // coordinates go in as-is, being Double.toString output.
                    val javascriptStr = "$callback({'locationName':'$escapedName','latitude':'$latitudeText','longitude':'$longitudeText'})"
                    val intent = Intent()
                    intent.putExtra("callback", javascriptStr)
                    setResult(RESULT_OK, intent)
                }
                this.finish()
            }
            R.id.iv_zoom_in -> {
                val cp = googleMap!!.cameraPosition
                val zoom = cp.zoom
                val target = cp.target
                // Keeps the current centre and raises zoom by one level, e.g. 15 to 16; the
                // zoom-out branch lowers it by one.
                googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom + 1))
            }
            R.id.iv_zoom_out -> {
                val cp = googleMap!!.cameraPosition
                val zoom = cp.zoom
                val target = cp.target
                googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom + -1))
            }
            R.id.fl_location -> {
                // Recentres on the last device fix at zoom 18, the same level the delayed
                // first-fix move uses.
                if (currentLatLng != null) {
                    showMarker(currentLatLng!!)
                    googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18f))
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zgx_google_map)
        adNameView = findViewById<View>(R.id.tv_adname) as TextView
        addressView = findViewById<View>(R.id.tv_address) as TextView
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.fm_google_map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        findViewById<FrameLayout>(R.id.fl_location).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_zoom_in).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_zoom_out).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)


    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, callbacks that reach the map through googleMap?. do nothing.
        googleMap?.run {
            this@MapGoogleActivity.googleMap = null
        }
    }

    /**
     * Places or moves the single marker and records its coordinates as the submit values.
     */
    fun showMarker(latLng: LatLng) {
        val view = LayoutInflater.from(this).inflate(R.layout.marker, null)
        val descriptor = this.createMarkerIcon(this, view)

        // markerOptions doubles as the marker-created flag: the first call builds the marker with
        // the inflated icon and a geocoded title, and later calls reuse that marker.
        if (markerOptions == null) {
            markerOptions = MarkerOptions()
                .icon(descriptor)
                .title(resolveAddress(latLng))
                .position(latLng)
            marker = googleMap!!.addMarker(markerOptions)
        } else {
            // On later calls the fl_show frame and the info window are shown, then the title is
            // set from a fresh geocode of the new position.
            marker!!.showInfoWindow()
            val fl_show: FrameLayout = findViewById(R.id.fl_show)
            fl_show.visibility = View.VISIBLE
            if (marker!!.title != ""){
                marker!!.title = ""
            }
            marker!!.position = latLng
            // resolveAddress also rewrites both labels and locationName as a side effect.
            marker!!.title = resolveAddress(marker!!.position)
        }
        latitudeText = latLng.latitude.toString()
        longitudeText = latLng.longitude.toString()
    }

    private fun handleBackPress() {
        val fl_seach: FrameLayout = findViewById(R.id.fl_seach)
        // While the search frame is visible, back only hides the keyboard; otherwise it closes the
        // activity without a result.
        if (fl_seach.isShown) {
            KeyboardUtils.hideSoftInputForActivity(this)
        } else {
            finish()
        }
    }

    /**
     * Walks the view tree depth-first and turns off horizontal scrolling on every TextView before
     * the tree is measured for the bitmap.
     */
    private fun disableTextScroll(v: View) {
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                disableTextScroll(v.getChildAt(i))
            }
        } else if (v is TextView) {
            v.setHorizontallyScrolling(false)
        }
    }


    private fun createMarkerIcon(
        context: Context?,
        iconView: View
    ): BitmapDescriptor {
        // Wrapping gives the parent-less inflated view default FrameLayout layout params, and the
        // whole container is rendered.
        val container = FrameLayout(context!!)
        container.addView(iconView)
        container.isDrawingCacheEnabled = true
        val bitmap = viewToBitmap(container)
        val descriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        // The descriptor is built from the bitmap before the bitmap is recycled here.
        bitmap!!.recycle()
        return descriptor
    }

    fun viewToBitmap(view: View): Bitmap? {
        return try {
            disableTextScroll(view)
            view.destroyDrawingCache()
            // UNSPECIFIED specs let the view take its natural size, which the layout call then
            // places at the origin.
            view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            var cache = view.drawingCache
            if (null != cache) {
                // Copies the cache into an immutable ARGB_8888 bitmap so the result does not share
                // memory with the view's drawing cache.
                cache = cache.copy(Bitmap.Config.ARGB_8888, false)
            }
            cache
        } catch (t: Throwable) {
            Log.d("", "getBitmapFromView: ")
            null
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateAddressFromLocation(location : Location) {
        //解析地址
        val gecoder = Geocoder(this, Locale.getDefault())
        //利用Geocoder获得Address对象
        try {
            //提供纬度，经度信息，以及最多返回的结果数
            val addresslist = gecoder.getFromLocation(location.latitude, location.longitude, 1)
            // Unlike resolveAddress, this does not reset addressText first, so a failed lookup
            // keeps the previous text, and only the name label is updated.
            if(addresslist != null && addresslist.size>0){
                //Address 类似于一个存储地址信息的数组，这个数组中就有一个变量，保存我们所要识别的地址
                val address = addresslist[0]
                for(i in 0 until address.maxAddressLineIndex){
                    val addressLine = address.getAddressLine(i)
                }
                //获取国家
                val countryName = address.countryName
                Log.i("location", "address.getCountryName()==$countryName")
                //获取省份（直辖市也算省份）
                val adminArea = address.adminArea
                Log.i("location", "address.getAdminArea()==$adminArea")
                //获取 城市
                val locality = address.locality
                Log.i("location", "address.getLocality()==$locality")
                //获取区县
                val subLocality = address.subLocality
                Log.i("location", "address.getSubLocality()==$subLocality")
                //获取 街道
                val featureName = address.featureName
                Log.i("location", "address.getFeatureName()==$featureName")
                addressText = (subLocality ?: "") + featureName
                locationName = addressText
                adNameView!!.text = featureName
                // The status code is only set when the first-fix geocode finds an address.
                statusCode = "100210"

            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun setCurrentLatLng(currentLatLng: LatLng) {
        this.currentLatLng = currentLatLng
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {}

    fun getCurrentLatLng(): LatLng? {
        return currentLatLng
    }
}
