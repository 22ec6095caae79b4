package unnamed

/**
 * SharedPreferences keys (and the few intent extras and texts shared with them). Names that store
 * one value share one key string.
 */
object AppConfigKeys {
    // session
    const val ACCESS_TOKEN = "access_token"
    const val accessToken = ACCESS_TOKEN
    const val TOKEN = ACCESS_TOKEN
    const val PREF_USER_TOKEN = ACCESS_TOKEN
    const val REFRESH_TOKEN = "refresh_token"
    const val refreshToken = REFRESH_TOKEN
    const val EXPIRES_IN = "expires_in"
    const val expiresIn = EXPIRES_IN
    const val EXPIRES_AT = "expires_at"
    const val expiresAt = EXPIRES_AT
    const val IS_LOGIN = "is_login"
    const val ISLOGIN = IS_LOGIN
    const val isLoggedIn = IS_LOGIN
    const val LOGGED_IN = IS_LOGIN
    const val HAS_LOGGED_IN = IS_LOGIN
    const val LOGIN_VALID = IS_LOGIN
    const val SESSION_VALID = IS_LOGIN
    const val LOCAL_LOGGED_IN = "local_logged_in"
    const val ENTERPRISE_LOGGED_IN = "enterprise_logged_in"
    const val LOGIN_TYPE = "login_type"
    const val LOGIN_NAME = "login_name"
    const val LOCAL_LOGIN_NAME = LOGIN_NAME
    const val USERNAME = LOGIN_NAME
    const val LOCAL_PASSWORD = "local_password"
    const val PASSWORD = LOCAL_PASSWORD
    const val ENTERPRISE_ACCOUNT = "enterprise_login_name"
    const val ENTERPRISE_LOGIN_NAME = ENTERPRISE_ACCOUNT
    const val ENTERPRISE_PASSWORD = "enterprise_password"
    const val COMPANY_CODE = "company_code"
    const val ENTERPRISE_CODE = COMPANY_CODE
    const val USER_ID = "user_id"
    const val userIdKey = USER_ID
    const val USER_INFO = "user_info"
    const val PREF_USER_PHONE = "user_phone"
    /** ValidatePasswordActivity keeps the checked password; ChangePhoneActivity logs in again with it. */
    const val validatedPassword = LOCAL_PASSWORD

    // organisation and member (the H5 pages write "orgId"/"memberId"/"appCode" themselves)
    const val ORG_ID = "orgId"
    const val orgIdKey = ORG_ID
    const val MEMBER_ID = "memberId"
    /** Not a key: the app's code, by which the server knows the app; getAppCode hands it to a page. */
    const val appCode = "points"
    const val APP_TYPE_CODE = "app_type_code"
    const val ORG_NAME = "org_name"
    const val ORG_TYPE_VALUE = "org_type_value"
    const val MEMBER_NAME = "member_name"
    const val MEMBER_NO = "member_no"
    const val UNIT_IDS = "unit_ids"
    const val UNIT_NAMES = "unit_names"
    const val SAVE_URL_CACHE_VALUE = "save_url_cache_value"
    const val cachedValue = SAVE_URL_CACHE_VALUE

    // pages and tabs
    const val WEB_URL = "web_url"
    const val webUrl = WEB_URL
    const val HOME_URL = "home_url"
    const val homeWebUrlKey = HOME_URL
    const val WAP_HOME = "wap_home"
    const val homeTabUrl = WAP_HOME
    const val WAP_MESSAGE = "wap_message"
    const val messageTabUrl = WAP_MESSAGE
    const val MESSAGE_URL = WAP_MESSAGE
    const val WAP_MY = "wap_my"
    const val myTabUrl = WAP_MY
    const val TITLE_HOME = "title_home"
    const val homeTabName = TITLE_HOME
    const val TITLE_MESSAGE = "title_message"
    const val messageTabName = TITLE_MESSAGE
    const val TITLE_MINE = "title_mine"
    const val myTabName = TITLE_MINE
    const val URL_PARAMS = "url_params"
    const val requestParams = URL_PARAMS
    const val PAGE_PATH = "page_path"
    const val NETWORK_CALLBACK = "network_callback"
    const val NETWORK_LISTENER = NETWORK_CALLBACK
    const val listenInternetCallback = NETWORK_CALLBACK
    const val navBarHidden = "nav_bar_hidden"
    const val lastLocation = "last_location"

    // app and device
    const val ENVIRONMENT = "environment"
    const val ENV = ENVIRONMENT
    const val BASE_URL = "base_url"
    const val APP_VERSION = "app_version"
    const val SHOW_GUIDE = "show_guide"
    const val IS_FIRST_USER = SHOW_GUIDE
    const val NEED_SHOW_AGREEMENT = "need_show_agreement"
    const val COUNTRY_CODE = "country_code"
    const val AREA_CODE = COUNTRY_CODE
    const val MOBILE_CODE = COUNTRY_CODE
    const val MOBILE_CODE_COUNTRY = "mobile_code_country"
    const val READ_MESSAGE_IDS = "read_message_ids"
    const val SYSTEM_NOTICES = "system_notices"
    const val LAST_CHECK_TIME = "last_check_time"
    const val LAST_REMIND_TIME = "last_remind_time"

    // intent extra of a scanned QR code
    const val QR_CODE = "qr_code"
    const val QR_RESULT = QR_CODE

    /** Toast text when a ticket check fails. */
    const val ERROR_MESSAGE = "Request failed, please try again"
}
