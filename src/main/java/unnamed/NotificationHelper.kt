package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import java.util.Random

/**
 * The app's side of push notifications: binds the signed-in user to the push channel (the JPush
 * alias), takes the push service's answers to those calls, and posts the app's own notifications.
 */
class NotificationHelper private constructor() {

    /** An alias/tag operation ([type]: 1 add, 2 set, 3 delete) or a notification to post. */
    class NotificationConfig {
        var type = 0
        var userId: String? = null
        /** true: the operation is on the alias (not on tags). */
        var enabled = false
        var autoCancel = false
        var content: String? = null
    }

    /** Operations sent to the push service and not answered yet, by sequence number. */
    private val pending = HashMap<Int, NotificationConfig>()

    fun handle(context: Context, sequence: Int, config: NotificationConfig) {
        if (!config.enabled) return
        pending[sequence] = config
        when (config.type) {
            ACTION_ADD, ACTION_SET -> JPushInterface.setAlias(context, sequence, config.userId)
            ACTION_DELETE -> JPushInterface.deleteAlias(context, sequence)
        }
    }

    fun onAliasResult(context: Context?, message: JPushMessage?) = onResult("alias", message)

    fun onTagResult(context: Context?, message: JPushMessage?) = onResult("tags", message)

    fun onCheckTagResult(context: Context?, message: JPushMessage?) = onResult("check tag", message)

    fun onMobileNumberResult(context: Context?, message: JPushMessage?) = onResult("mobile number", message)

    private fun onResult(what: String, message: JPushMessage?) {
        if (message == null) return
        val config = pending.remove(message.sequence)
        if (message.errorCode == 0) {
            Log.i(TAG, "$what done: $message")
        } else {
            Log.e(TAG, "$what failed (${config?.type}): $message")
        }
    }

    /** Posts a notification with [NotificationConfig.content]; a tap opens the app. */
    fun showNotification(context: Context, id: Int, config: NotificationConfig) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(config.content)
            .setAutoCancel(config.autoCancel)
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        NotificationManagerCompat.from(context).notify(id, builder.build())
    }

    fun showNotification(context: Context, content: String?) {
        val config = NotificationConfig()
        config.autoCancel = true
        config.content = content
        showNotification(context, Random().nextInt(), config)
    }

    companion object {
        private const val TAG = "NotificationHelper"
        private const val CHANNEL = "notice"
        const val ACTION_ADD = 1
        const val ACTION_SET = 2
        const val ACTION_DELETE = 3
        private val instance = NotificationHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
