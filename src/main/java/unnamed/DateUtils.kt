package unnamed

import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Token times. A token's exp is in seconds since 1970 (as in CheckTokenModel.exp); SP EXPIRES_AT
 * holds the expiry in milliseconds.
 */
object DateUtils {

    /** A token exp (seconds) in milliseconds. */
    @JvmStatic
    fun parseTime(exp: Int): Long = exp * 1000L

    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()

    /** Whole hours from [now] to [time] (both in milliseconds); negative once [time] has passed. */
    @JvmStatic
    fun timeSpan(time: Long, now: Long): Long = TimeUnit.MILLISECONDS.toHours(time - now)

    /**
     * With [fromToken], whether the token exp [exp] (seconds) has passed; otherwise whether the
     * expiry saved at login (SP EXPIRES_AT) has passed.
     */
    @JvmStatic
    fun isExpired(exp: Int, fromToken: Boolean): Boolean {
        val expiresAt = if (fromToken) parseTime(exp) else SpUtils.getLong(AppConfigKeys.EXPIRES_AT)
        return expiresAt <= currentTime()
    }

    /** The device's time zone id, e.g. "Asia/Shanghai". */
    @JvmStatic
    fun timeZone(): String = TimeZone.getDefault().id
}
