package unnamed

import android.annotation.SuppressLint
import android.content.Context
import com.meltatec.community.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The app's settings and its Retrofit holder. Every host of the app's own server derives from one
 * setting, the string resource server_base_url, read from the context handed to [init].
 */
@SuppressLint("StaticFieldLeak")
object AppConfig {

    private var context: Context? = null

    /** Called once at start (AppInitializer.init) with the application context. */
    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    val appContext: Context
        get() = context ?: throw IllegalStateException("AppConfig.init(context) has not run")

    // ---- hosts of the app's own server ----

    @JvmStatic
    val baseUrl: String by lazy { appContext.getString(R.string.server_base_url).trimEnd('/') }
    @JvmStatic
    val H5_URL: String get() = "$baseUrl/h5"
    @JvmStatic
    val HOME_HOST_URL: String get() = "$H5_URL/index"
    @JvmStatic
    val ORG_HOST_URL: String get() = "$H5_URL/org"
    @JvmStatic
    val accountPageUrl: String get() = "$H5_URL/account"
    @JvmStatic
    val phonePageUrl: String get() = "$H5_URL/phone"
    @JvmStatic
    val AGREEMENT_FILE_URL: String get() = "$H5_URL/agreement"
    @JvmStatic
    val SERVICE_AGREEMENT_URL: String get() = "$AGREEMENT_FILE_URL?type=service"
    @JvmStatic
    val PRIVACY_POLICY_URL: String get() = "$AGREEMENT_FILE_URL?type=privacy"
    @JvmStatic
    val CRY_CODE_URL: String get() = "$baseUrl/odms/common/countrycode/list"
    @JvmStatic
    val MESSAGE_POP_URL: String get() = "$baseUrl/message/api/pop/list"
    @JvmStatic
    val MESSAGE_READ_URL: String get() = "$baseUrl/message/api/pop/read"

    // ---- Retrofit ----

    @JvmStatic
    val apiService: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    @JvmStatic
    fun getInstance(): AppConfig = this

    /** The Accept-Language value of requests, from the language chosen in the app ("morelang"). */
    @JvmStatic
    val lang: String
        get() = when (SpUtils.getString("morelang")) {
            "chinese" -> "zh_CN"
            "english" -> "en"
            else -> if (Locale.getDefault().language == "zh") "zh_CN" else "en"
        }

    // ---- app-wide flags, one stored value each ----

    /** 1 while the server is in maintenance (the downtime screen is due). */
    var maintenanceState = 0
    /** "dev", "test" or "prod", from the base URL (StartActivity). */
    var ENVIRONMENT = "prod"
    /** "login" when LoginActivity is to log in again with the saved name/password. */
    var loginAction = ""
    /** 1 when the next web screen loads its URL with the access token header. */
    var webViewFlag = 0
    /** 1 while a request that must not run twice is under way (uploads, task rewards). */
    var uploading = 0
    /** 1 or 2 while a screen's request (country codes, QR login …) is loading. */
    var loadingState = 0
    var faceCallback = ""
    var faceCertifying = false
    var pickCallback = ""
    var uploadImgUrl = ""
    var uploadParam = ""
    var imgCount = ""
    var faceUploadResult = ""
    var thirdPartyPackage = ""
    var languageChanged = 0
    var languageCode = ""
    var lastViewFlag = 0
    var lastViewJs = ""
    var titleRightFunc = ""
    var navRightTitle = ""
    var currentPage = ""
    var JUMP_URL = ""
    var JUMP_FLAG = ""
    var pageType = 0
    var requestType = 0
    var accountIndex = 0

    @JvmField
    var faceVerified = false
    @JvmField
    var faceImagePath = ""
    @JvmField
    var pendingUrl = ""
}
