package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.meltatec.community.MainActivity
import com.meltatec.community.activity.LoginActivity
import com.meltatec.community.activity.SelectOrganizationActivity

/**
 * The session's start and end: the navigation after a login, and the logout back to the login
 * screen.
 */
class ExitHelper {

    /** Logs out: the session is cleared, every screen closes and the login screen opens. */
    fun exit(context: Context) {
        clear(context)
        ActivityStack.getInstance().finishAll()
        context.startActivity(
            Intent(context, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    companion object {

        @JvmStatic
        val instance = ExitHelper()

        /** The start screen is drawn full screen, under its background picture. */
        @JvmStatic
        fun prepareWindow(activity: Activity) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        /** Tracks [activity] in the ActivityStack, so that [exit] closes it too. */
        @JvmStatic
        fun register(activity: Activity) {
            ActivityStack.getInstance().addActivity(activity)
        }

        /** Drops the saved session (login flag and tokens); the saved account stays. */
        @JvmStatic
        fun clear(context: Context) {
            SpUtils.putBoolean(AppConfigKeys.IS_LOGIN, false)
            SpUtils.putString(AppConfigKeys.ACCESS_TOKEN, "")
            SpUtils.putString(AppConfigKeys.REFRESH_TOKEN, "")
            SpUtils.putLong(AppConfigKeys.EXPIRES_AT, 0L)
        }

        /**
         * After a login, as the login screen does it: the home page address carries the session;
         * a local account goes on to pick its organisation, an enterprise account to MainActivity.
         */
        @JvmStatic
        fun onLoginSuccess(
            activity: Activity, accessToken: String?, refreshToken: String?, userId: String?,
            loginName: String?, loginType: String?, name: String?, lang: String?
        ) {
            val url = StringBuilder(AppConfig.HOME_HOST_URL)
                .append("?access_token=").append(accessToken)
                .append("&refresh_token=").append(refreshToken)
                .append("&login_name=").append(loginName)
                .append("&login_type=").append(loginType)
                .append("&name=").append(name ?: "")
                .append("&user_id=").append(userId)
                .append("&app_id=app_mpm_android")
                .append("&hideHeader=1")
                .append("&lang=").append(lang)
                .toString()
            SpUtils.putString(AppConfigKeys.HOME_URL, url)
            if (loginType == "local") {
                val bundle = Bundle()
                bundle.putString("webUrl", url)
                SpUtils.putString(AppConfigKeys.WEB_URL, url)
                ActivityJumper.startActivity(activity, SelectOrganizationActivity::class.java, bundle)
            } else {
                ActivityJumper.startActivity(activity, MainActivity::class.java)
            }
        }
    }
}
