package unnamed

/**
 * Phone number, password and URL checks.
 */
object RegexUtils {

    private val MOBILE = Regex("^[0-9]+$")

    /** 6 to 20 characters, letters and digits only, with at least one of each. */
    private val PASSWORD = Regex("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,20}$")

    private val URL = Regex("^https?://\\S+$", RegexOption.IGNORE_CASE)

    /** A number made of digits only; the length per country is checked by the callers. */
    @JvmStatic
    fun isMobile(phone: CharSequence?): Boolean = phone != null && MOBILE.matches(phone)

    @JvmStatic
    fun isPasswordNorm(password: CharSequence?): Boolean = password != null && PASSWORD.matches(password)

    @JvmStatic
    fun isUrl(url: CharSequence?): Boolean = url != null && URL.matches(url.trim())

    /** The number as typed without the spaces [formatPhone] puts in. */
    @JvmStatic
    fun getPhoneNumber(phone: CharSequence?): String = phone?.toString()?.replace(Regex("\\s"), "") ?: ""

    /** Groups the digits 3-4-4, e.g. "138 1234 5678". */
    @JvmStatic
    fun formatPhone(phone: CharSequence?): String {
        val digits = getPhoneNumber(phone)
        val sb = StringBuilder()
        for (i in digits.indices) {
            if (i == 3 || i == 7) sb.append(' ')
            sb.append(digits[i])
        }
        return sb.toString()
    }
}
