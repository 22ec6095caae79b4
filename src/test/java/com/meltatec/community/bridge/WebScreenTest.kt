package com.meltatec.community.bridge

import android.content.Intent
import com.meltatec.community.AppTest
import com.meltatec.community.R
import com.meltatec.community.activity.WebViewActivity
import com.meltatec.community.jswebview.NativeApis
import com.meltatec.community.view.X5WebView
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import unnamed.LoadingDialogManager
import unnamed.AppConfig

/** A web screen whose page talks to the app through Bridge.postMessage, as the page's script would. */
abstract class WebScreenTest : AppTest() {
    val pageUrl get() = "${AppConfig.H5_URL}/home?orgId=org1&memberId=m1001"

    fun openPage(vararg extras: Pair<String, java.io.Serializable>): WebViewActivity {
        LoadingDialogManager.getInstance().dismissLoading()
        val intent = Intent(app, WebViewActivity::class.java).putExtra("webUrl", pageUrl)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return open(WebViewActivity::class.java, intent)
    }

    fun web(screen: android.app.Activity): X5WebView = screen.findViewById(R.id.webView)

    /** What Robolectric records for the android.webkit.WebView inside X5's web view. */
    fun inner(web: X5WebView): ShadowWebView = shadowOf(web.view as android.webkit.WebView)
    fun inner(screen: android.app.Activity) = inner(web(screen))

    fun script(web: X5WebView): String? = inner(web).lastEvaluatedJavascript
    fun script(screen: android.app.Activity) = script(web(screen))

    /** The bridge parses a message on the io scheduler: here at once, so that the main looper then handles it. */
    @Before
    fun parseAtOnce() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** The page sends [json] to the app; then runs the looper until [until] holds (a server's answer). */
    fun post(web: X5WebView, json: String, until: (() -> Boolean)? = null) {
        (inner(web).getJavascriptInterface("Bridge") as NativeApis).postMessage(json)
        idle()
        if (until != null) waitFor(json, done = until)
    }
    fun post(screen: android.app.Activity, json: String, until: (() -> Boolean)? = null) = post(web(screen), json, until)

    /** Logs in at the server as the app does (password grant); returns the access and refresh tokens. */
    fun serverLogin(): Pair<String, String> {
        val c = URL("http://127.0.0.1:18089/usercenter/oauth/token").openConnection(Proxy.NO_PROXY) as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write("grant_type=password&username=local:13800000000:86&password=abc123456".toByteArray()) }
        val body = c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        fun field(k: String) = Regex("\"$k\":\"([^\"]+)\"").find(body)!!.groupValues[1]
        return field("access_token") to field("refresh_token")
    }
}
