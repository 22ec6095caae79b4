package unnamed

import android.net.Uri
import androidx.annotation.StringRes
import com.meltatec.community.MyApplication
import com.meltatec.community.R

/**
 * String helpers and the checks that tell the app's own server addresses from other ones.
 * The platform host is the host of the server setting R.string.server_base_url.
 */
object StringUtils {

    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

    @JvmStatic
    fun isBlank(s: CharSequence?): Boolean = s == null || s.isBlank()

    @JvmStatic
    fun getString(@StringRes resId: Int): String = MyApplication.appContext?.getString(resId) ?: ""

    /** A URL handed over by a page or an extra: null becomes "", surrounding blanks are dropped. */
    @JvmStatic
    fun sanitize(url: String?): String = url?.trim() ?: ""

    /** [sanitize]d, with "http://" put in front when no scheme is given. */
    @JvmStatic
    fun normalizeUrl(url: String?): String {
        val s = sanitize(url)
        return if (s.isEmpty() || s.contains("://")) s else "http://$s"
    }

    private fun platformHost(): String? =
        MyApplication.appContext?.let { Uri.parse(it.getString(R.string.server_base_url)).host }

    /** An http(s) URL on the app's own server. */
    @JvmStatic
    fun isPlatformUrl(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url.trim())
        val host = platformHost() ?: return false
        return (uri.scheme == "http" || uri.scheme == "https") && host.equals(uri.host, ignoreCase = true)
    }

    /** Text naming the app's own server host, with or without a scheme. */
    @JvmStatic
    fun isPlatformHost(text: String?): Boolean {
        val host = platformHost() ?: return false
        return text != null && host.isNotEmpty() && text.contains(host, ignoreCase = true)
    }

    /** A scanned code that is no address (a ticket code, checked by the server). */
    @JvmStatic
    fun isTicketCode(code: String?): Boolean = !isBlank(code) && !code!!.contains("://")
}
