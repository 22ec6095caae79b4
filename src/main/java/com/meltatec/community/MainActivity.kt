package com.meltatec.community

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.view.X5WebView
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.AppInitializer
import unnamed.SpUtils

/**
 * The home of enterprise logins: the web home (SP HOME_URL, or the deep link StartActivity left in
 * AppConfig.JUMP_URL) in an X5WebView, whose pages reach the app through the Bridge. Owns the AMap
 * location client that the bridge's getLocation reads.
 */
class MainActivity : BaseActivity() {
    var locationClient: AMapLocationClient? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        AppInitializer.initMapSdk(this)
        locationClient = AMapLocationClient(applicationContext)
        // as WebViewActivity.initLocation sets up its own client, but locating on and on (no single-shot
        // SignIn purpose): the bridge's getLocation only starts the client and reads its latest fix
        val option = AMapLocationClientOption()
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.setInterval(1000)
        option.setNeedAddress(true)
        option.setMockEnable(true)
        locationClient!!.setLocationOption(option)
    }

    override fun initData() {
        val url = if (AppConfig.JUMP_URL != "") AppConfig.JUMP_URL else SpUtils.getString(AppConfigKeys.HOME_URL)
        AppConfig.JUMP_URL = ""
        findViewById<X5WebView>(R.id.webView).loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.onDestroy()
    }
}
