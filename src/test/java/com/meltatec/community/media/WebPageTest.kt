package com.meltatec.community.media

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.meltatec.community.AppTest
import com.meltatec.community.activity.WebViewActivity
import com.meltatec.community.jswebview.NativeApis
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.AppConfig

/** A web screen whose page calls the bridge, as the media jobs start; pictures are drawn for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class WebPageTest : AppTest() {
    lateinit var page: WebViewActivity
    val upload = """"uploadImgUrl":"/oss/upload","orgId":"org1","memberId":"m1","appCode":"points""""

    fun openPage(): WebViewActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppConfig.faceUploadResult = ""
        page = open(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)
            .putExtra("webUrl", "http://127.0.0.1:18089/h5/home"))
        return page
    }

    /** The page calls Bridge.postMessage(json). */
    fun post(json: String) {
        val before = script()
        (shadowOf(inner()).getJavascriptInterface("Bridge") as NativeApis).postMessage(json)
        waitFor("the bridge") { shadowOf(page).peekNextStartedActivityForResult() != null || script() != before }
    }

    private fun inner() = page.findViewById<com.meltatec.community.view.X5WebView>(com.meltatec.community.R.id.webView).view as android.webkit.WebView

    /** The last script the app ran in the page. */
    fun script(): String? = shadowOf(inner()).lastEvaluatedJavascript

    /** Waits for the app to call [function] in the page; the script. */
    fun called(function: String): String {
        waitFor("$function in the page") { script()?.startsWith("$function(") == true }
        return script()!!
    }

    /** Hands [screen]'s result to [caller], which started it for a result, as the system does when it closes. */
    fun returnResult(caller: Activity, screen: Activity) {
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    /** A picture file of [w] x [h] with a coloured shape on it. */
    fun picture(name: String, w: Int = 800, h: Int = 600, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): File {
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(b).apply { drawColor(Color.rgb(30, 90, 160)); drawCircle(w / 2f, h / 2f, h / 3f, Paint().apply { color = Color.YELLOW }) }
        return File(app.cacheDir, name).also { f -> f.outputStream().use { b.compress(format, 100, it) } }
    }
}
