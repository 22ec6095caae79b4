package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.meltatec.community.MyApplication

/**
 * Facts about this app and other installed apps.
 */
object AppUtils {

    private val context: Context
        get() = MyApplication.appContext!!

    @JvmStatic
    fun getAppName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    @JvmStatic
    fun versionName(): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    fun getAppVersionName(): String = versionName()

    /** Whether the newest open screen is of the class named [className]. */
    @JvmStatic
    fun isTopActivity(context: Context, className: String): Boolean {
        val stack = ActivityStack.getInstance().stack
        return stack.isNotEmpty() && stack.last().javaClass.name == className
    }

    @JvmStatic
    fun isInstalled(packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Opens this app's page in the system settings. */
    @JvmStatic
    fun goToSetting() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
