package unnamed

import android.content.Context
import android.content.Intent
import android.text.format.Formatter
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.ServiceSettings
import com.meltatec.community.service.AdvanceLoadX5Service
import java.io.File

/**
 * Start-up work of the app, and the app's cache (size and clearing) for the web pages.
 */
object AppInitializer {

    /** Run once by MyApplication.onCreate. */
    @JvmStatic
    fun init(context: Context) {
        AppConfig.init(context)
        context.startService(Intent(context, AdvanceLoadX5Service::class.java))
    }

    /**
     * The AMap location and search clients refuse to work until the privacy consent is recorded: run
     * where the app uses AMap, behind the agreement gate, before a client is made.
     */
    @JvmStatic
    fun initMapSdk(context: Context) {
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        ServiceSettings.updatePrivacyShow(context, true, true)
        ServiceSettings.updatePrivacyAgree(context, true)
    }

    /** Run when a new app version starts for the first time: what the old version cached goes. */
    @JvmStatic
    fun initialize(context: Context) {
        clearCache(context)
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    /** The size of the cache folders, formatted for display (e.g. "1.2 MB"). */
    @JvmStatic
    fun getCacheSize(context: Context): String =
        Formatter.formatFileSize(context, cacheDirs(context).sumOf { sizeOf(it) })

    @JvmStatic
    fun clearCache(context: Context) {
        for (dir in cacheDirs(context)) {
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
