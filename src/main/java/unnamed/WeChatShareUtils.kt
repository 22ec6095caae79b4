package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.meltatec.community.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.net.URL

/**
 * Shares to WeChat through the WeChat open SDK: a web page to a chat ([scene] 0) or to Moments
 * ([scene] 1), or a mini program card. Without WeChat on the device it says so and sends nothing.
 */
object WeChatShareUtils {
    private const val TAG = "WeChatShareUtils"

    /** A web page [url] with [title], [description] and the thumbnail at [imageUrl]. */
    @JvmStatic
    fun share(context: Context, appId: String, imageUrl: String?, title: String?, description: String?, url: String?, scene: Int) {
        val message = WXMediaMessage(WXWebpageObject(url))
        send(context, appId, message, title, description, imageUrl,
                if (scene == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession)
    }

    /** A mini program card: [userName] is the mini program's id, [path] its page, [url] the fallback page. */
    @JvmStatic
    fun share(context: Context, appId: String, imageUrl: String?, url: String?, path: String?, title: String?, description: String?, userName: String?) {
        val program = WXMiniProgramObject()
        program.webpageUrl = url
        program.userName = userName
        program.path = path
        program.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        send(context, appId, WXMediaMessage(program), title, description, imageUrl, SendMessageToWX.Req.WXSceneSession)
    }

    /** The mini program card with its arguments in HomeActivity's order. */
    @JvmStatic
    fun shareWithSummary(context: Context, appId: String, url: String?, title: String?, description: String?, imageUrl: String?, userName: String?, path: String?) =
            share(context, appId, imageUrl, url, path, title, description, userName)

    private fun send(context: Context, appId: String, message: WXMediaMessage, title: String?, description: String?, imageUrl: String?, scene: Int) {
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        if (!api.isWXAppInstalled) {
            ToastUtils.show(context.getString(R.string.string_not_detect) + context.getString(R.string.string_wechat)
                    + context.getString(R.string.string_client_retry))
            return
        }
        api.registerApp(appId)
        message.title = title
        message.description = description
        Thread {
            // The thumbnail is fetched off the main thread; the card goes out without it if that fails.
            try {
                if (!imageUrl.isNullOrEmpty() && imageUrl.startsWith("http")) {
                    val bitmap = URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                    if (bitmap != null) message.thumbData = thumb(bitmap)
                }
            } catch (e: Exception) {
                Log.e(TAG, "thumbnail: $e")
            }
            val req = SendMessageToWX.Req()
            req.transaction = "share" + System.currentTimeMillis()
            req.message = message
            req.scene = scene
            api.sendReq(req)
        }.start()
    }

    private fun thumb(bitmap: Bitmap): ByteArray {
        val scaled = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)
        return out.toByteArray()
    }
}
