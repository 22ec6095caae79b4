/*
 * Lets the user pick a place on a 2D map and returns it to the caller as an activity result.
 * onCreate sets up the MapView, the location source and the geocoder. A one-shot location fix pans
 * the camera there. Each time the camera stops moving, its target is reverse-geocoded, and
 * onRegeocodeSearched fills the labels and the address, latitude and longitude fields. Submitting
 * wraps those fields in a string built on the intent's "callback" extra. A search fragment shown
 * over the map can move the camera to poiItem through moveToPoi.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.MapsInitializer
import com.amap.api.maps2d.UiSettings
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.meltatec.community.R
import com.meltatec.community.utlis.KeyboardUtils
import unnamed.AppInitializer
import unnamed.SearchFragment
import unnamed.ToastUtils
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

/**
 * The map calls activate and deactivate here because this class is its LocationSource. The
 * location client reports back because this class is its AMapLocationListener. Both paths end in
 * onLocationChanged.
 */
@SuppressLint("Registered")
class MapViewActivity : AppCompatActivity(), LocationSource,
        AMapLocationListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Stays null until initMapView takes it from the MapView. Most methods below read it with !!,
     * so they must not run before onCreate has called initMapView.
     */
    var aMap: AMap? = null
        private set
    private var uiSettings: UiSettings? = null
    private var myLocationStyle: MyLocationStyle? = null
    /**
     * activate sets this and deactivate clears it. onLocationChanged forwards a fix only while it
     * is non-null, and that forwarding is what draws the my-location layer.
     */
    private var onLocationChangedListener: LocationSource.OnLocationChangedListener? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    /**
     * Only the my-location change listener writes this. The fl_location click checks isInitialized
     * before reading it.
     */
    lateinit var latLng: LatLng
    /**
     * Comes from a successful location fix and stays empty if no fix succeeds.
     */
    var cityCode = ""
        private set
    /**
     * Created the first time search is opened, then reused through show and hide transactions.
     */
    private var searchFragment: SearchFragment? = null
    private var geocodeSearch: GeocodeSearch? = null
    /**
     * Marks whether the marker exists. showMarker adds the marker once while this is null, and
     * afterwards only moves it.
     */
    private var markerOptions: MarkerOptions? = null
    private var marker: Marker? = null
    private var address = ""
    private lateinit var fragmentTransaction: FragmentTransaction

    /**
     * These three are set together from the same reverse-geocode result. Latitude and longitude
     * are the queried point turned into text with toString, not a location read from the returned
     * address.
     */
    private var latitude = ""
    private var longitude = ""
    private var formattedAddress = ""

    /**
     * searchAddress sends only reverse lookups, so this forward-geocode callback has nothing to
     * handle.
     */
    override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {

    }

    /**
     * 逆地理编码结果回调
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
        // Only a result with code 1000 and a non-null address updates the labels. Until one
        // arrives, address stays empty and the submit button is refused.
        if (1000 == code && result != null && result.regeocodeAddress != null) {
            // formatAddress is also the text that submit sends. A null one leaves all fields from
            // the previous result in place.
            if (result.regeocodeAddress.formatAddress != null) {
                // When the result has POIs, the title is the first POI. Otherwise it joins the city,
                // district and township of the address.
                if (result.regeocodeAddress.pois.size > 0) {
                    findViewById<TextView>(R.id.tv_adname).text = result.regeocodeAddress.pois.first().toString()
                } else {
                    findViewById<TextView>(R.id.tv_adname).text =
                            "${result.regeocodeAddress.city}${result.regeocodeAddress.district}${result.regeocodeAddress.township}"
                }
                findViewById<TextView>(R.id.tv_address).text = result.regeocodeAddress.formatAddress
                address = result.regeocodeAddress.formatAddress
                // The query point is the camera target that searchAddress was given, so these
                // match where the marker sat when the camera stopped.
                latitude = result.regeocodeQuery.point.latitude.toString()
                longitude = result.regeocodeQuery.point.longitude.toString()
                formattedAddress = result.regeocodeAddress.formatAddress
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun moveToPoi() {
        findViewById<FrameLayout>(R.id.fl_seach).visibility = View.GONE
        val latLng = LatLng(poiItem!!.latLonPoint.latitude, poiItem!!.latLonPoint.longitude)
        val changeLatLng = CameraPosition(latLng, 18f, 0f, 0f)
        val update = CameraUpdateFactory.newCameraPosition(changeLatLng)
        showMarker(latLng)
        aMap!!.animateCamera(update)
    }

    /**
     * initMapSdk runs before setContentView inflates the MapView. MapView.onCreate receives
     * savedInstanceState before initMapView asks that view for its map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.initMapSdk(this)
        setContentView(R.layout.activity_map_view)
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        initMapView()
        MapsInitializer.loadWorldGridMap(true)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_location -> {
                // This recenters on the last position set by the my-location listener. latLng is
                // lateinit, so until that listener has fired there is nothing to recenter on.
                if (::latLng.isInitialized) latLng.run {
                    showMarker(latLng)
                    aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
                }
            }
            // Zooms one level in around the current target, so zoom 18 becomes 19. The camera
            // listener keeps the marker centered and re-geocodes when the animation stops.
            R.id.iv_zoom_in -> {
                val zoomBy = 1f
                val cameraPosition = aMap!!.cameraPosition
                val currentZoom = cameraPosition.zoom
                val currentTarget = cameraPosition.target
                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(currentTarget, currentZoom + zoomBy))

            }
            // Mirror of zoom-in: zoom 18 becomes 17 around the same target.
            R.id.iv_zoom_out -> {
                val zoomBy = -1f
                val cameraPosition = aMap!!.cameraPosition
                val currentZoom = cameraPosition.zoom
                val currentTarget = cameraPosition.target
                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(currentTarget, currentZoom + zoomBy))

            }
            //返回按钮
            R.id.iv_back -> closeSearchOrFinish()
            //打开搜索页面
            R.id.tv_search, R.id.view4 -> {
                findViewById<FrameLayout>(R.id.fl_seach).visibility = View.VISIBLE
                // The first open adds the fragment; later opens only show the existing one.
                fragmentTransaction = supportFragmentManager.beginTransaction()
                if (searchFragment == null) {
                    searchFragment = SearchFragment.newInstance(this@MapViewActivity)
                    fragmentTransaction.add(R.id.fl_seach, searchFragment!!).commit()
                } else {
                    fragmentTransaction.show(searchFragment!!)
                    fragmentTransaction.commit()
                }
            }
            //确定按钮
            R.id.tv_submit -> {
                //地址为空则返回
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showToast(R.string.address_is_empty)
                    return
                }
                // With no callback extra, setResult is never called, so the caller gets the
                // default RESULT_CANCELED even though an address was picked.
                val callback = intent.getStringExtra("callback")
                callback?.let {
                    //转义地址中的反斜杠和单引号，避免破坏回调脚本
                    val safeAddress = address.replace("\\", "\\\\").replace("'", "\\'")
                    // Example: callback cb and address It's give
                    // cb({'locationName':'It\'s','latitude':'…','longitude':'…'}), with the stored
                    // coordinate strings filled in.
                    val callbackMap = callback + "({'locationName':'$safeAddress','latitude':'$latitude','longitude':'$longitude" + "'})"
                    val intent = Intent()
                    intent.putExtra("callback", callbackMap)
                    setResult(RESULT_OK, intent)
                }
                finish()
            }
        }
    }

    /**
     * 初始化地图相关组件
     */
    fun initMapView() {
        // The map is fetched and initMap runs only while aMap is null. Later calls only register
        // the listeners and click handlers again.
        aMap ?: let {
            aMap = findViewById<MapView>(R.id.mapView).map
            initMap()
        }
        aMap!!.run {
            // Each my-location update stores the position for the fl_location button and moves the
            // marker there.
            setOnMyLocationChangeListener { location ->
                location.let {
                    val lat = it.latitude
                    val lng = it.longitude
                    latLng = LatLng(lat, lng)
                    showMarker(latLng = latLng)
                }
            }
            setOnMapLoadedListener { }
            // While the camera moves, the marker is pinned to the screen point of the camera
            // target. When the camera stops, that target is reverse-geocoded, so the address that
            // gets submitted follows the map center.
            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(cameraPosition: CameraPosition) {
                    //设置marker位置
                    updateMarkerPosition()
                }

                override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                    searchAddress(aMap!!.cameraPosition.target)
                }
            })
        }
        findViewById<FrameLayout>(R.id.fl_location).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_zoom_in).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_zoom_out).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<View>(R.id.view4).setOnClickListener(this)
    }

    /**
     * 初始化AMap对象
     */
    @Throws(AMapException::class)
    fun initMap() {
        // Turns off the built-in zoom and my-location buttons, because this layout provides its
        // own.
        uiSettings = aMap!!.uiSettings
        uiSettings!!.isZoomControlsEnabled = false
        uiSettings!!.zoomPosition = 0
        uiSettings!!.isCompassEnabled = true
        uiSettings!!.isMyLocationButtonEnabled = false
        uiSettings!!.isScaleControlsEnabled = true
        aMap!!.isMyLocationEnabled = true
        // Registering this activity as the location source makes the map call activate once
        // my-location is enabled.
        aMap!!.setLocationSource(this)// 设置定位监听
        aMap!!.isMyLocationEnabled = true// 是否可触发定位并显示定位层
        // Must exist before the first camera stop, because searchAddress reads it with !!.
        geocodeSearch = GeocodeSearch(this)
        geocodeSearch!!.setOnGeocodeSearchListener(this)
        initLocationStyle()
    }

    /**
     * 配置定位的样式
     */
    fun initLocationStyle() {
        // The stroke, fill and icon style the my-location layer that onLocationChanged draws
        // through the map's listener.
        myLocationStyle = MyLocationStyle()
        myLocationStyle!!.showMyLocation(true)
        myLocationStyle!!.myLocationType(6)
        myLocationStyle!!.strokeColor(resources.getColor(R.color.zfad35c))
        myLocationStyle!!.radiusFillColor(resources.getColor(R.color.z33ffc617))
        myLocationStyle!!.strokeWidth(2f)
        myLocationStyle!!.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location))
        aMap!!.setMyLocationStyle(myLocationStyle)
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        onLocationChangedListener = listener
        // A client is built only when none exists. It requests a single high-accuracy fix and
        // reports it to onLocationChanged.
        if (locationClient == null) {
            locationClient = AMapLocationClient(this)
            locationOption = AMapLocationClientOption()
            locationOption!!.isOnceLocation = true
            locationOption!!.isOnceLocationLatest = true
            locationClient!!.setLocationListener(this)
            locationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            locationClient!!.setLocationOption(locationOption)
            locationClient!!.startLocation()
        }
    }

    /**
     * 回调接口方法
     */
    override fun onLocationChanged(location: AMapLocation?) {
        // Fixes that arrive after deactivate are dropped because the listener is then null. With
        // errorCode 0, the fix draws the location dot, zooms to 18 and stores cityCode. Any other
        // code is only logged.
        if (onLocationChangedListener != null && location != null) {
            if (location.errorCode == 0) {
                onLocationChangedListener!!.onLocationChanged(location)// 显示系统小蓝点
                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 18f))
                cityCode = location.cityCode
            } else {
                val errText = "定位失败," + location.errorCode + ": " + location.errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    /**
     * 停止定位
     */
    override fun deactivate() {
        // Stops and releases the client, then nulls it so that the next activate builds a fresh
        // one.
        onLocationChangedListener = null
        locationClient!!.stopLocation()
        locationClient!!.onDestroy()
        locationClient = null
    }

    override fun onPause() {
        super.onPause()
        // MapView does not follow the activity lifecycle by itself, so each lifecycle callback
        // forwards to it.
        findViewById<MapView>(R.id.mapView).onPause()

    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            // Lets the MapView add its own state to the bundle that onCreate later passes back to
            // MapView.onCreate.
            findViewById<MapView>(R.id.mapView).onSaveInstanceState(this)
        }
    }

    /**
     * Set from outside, for example by the search fragment, before moveToPoi is called.
     */
    var poiItem: PoiItem? = null

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
        // Releases a client that deactivate has not already cleared.
        locationClient?.onDestroy()
    }

    /**
     * The first call sets the position for both the options and the new marker. Later calls only
     * move the existing marker.
     */
    fun showMarker(latLng: LatLng) {
        if (markerOptions == null) {
            markerOptions = MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_positioning)).position(latLng)
            marker = aMap!!.addMarker(markerOptions)
        } else {
            marker!!.position = latLng
        }
    }

    /**
     * 关闭搜索页面，搜索页面未展示时退出
     */
    fun closeSearchOrFinish() {
        //判断搜索框是否展示
        if (findViewById<FrameLayout>(R.id.fl_seach).isShown) {
            //关闭键盘
            KeyboardUtils.hideSoftInputForActivity(this@MapViewActivity)
            searchFragment?.run {
                //隐藏搜索框容器
                findViewById<FrameLayout>(R.id.fl_seach).visibility = View.GONE
                // Hides the container as well as the fragment. The next search open shows both
                // again.
                supportFragmentManager.beginTransaction().hide(searchFragment!!).commit()
            }
        } else {
            finish()
        }
    }

    /**
     * Back first closes an open search overlay and finishes only when none is showing.
     */
    override fun onBackPressed() {
        closeSearchOrFinish()
    }

    /**
     * Converts the camera target to screen pixels and pins the marker there, so the marker stays
     * at the view center while the map pans. Before showMarker has run, marker is null and nothing
     * moves.
     */
    fun updateMarkerPosition() {
        val point = aMap!!.projection.toScreenLocation(aMap!!.cameraPosition.target)
        marker?.setPositionByPixels(point.x, point.y)
    }

    fun searchAddress(latLonPoint: LatLng) {
        val latLonType = "autonavi"
        // The camera target is looked up with radius 500 and type "autonavi". The result arrives
        // later in onRegeocodeSearched().
        val regeocodeQuery = RegeocodeQuery(LatLonPoint(latLonPoint.latitude, latLonPoint.longitude), 500f, latLonType)
        // The lookup runs asynchronously, so the labels and fields update only when
        // onRegeocodeSearched runs.
        geocodeSearch!!.getFromLocationAsyn(regeocodeQuery)
    }
}
