package unnamed

import android.content.Context
import android.content.pm.PackageManager

/**
 * Whether the device has a camera at all (front or back).
 */
object CameraSupport {
    @JvmStatic
    fun isSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}
