package unnamed

/** The current time. */
object TimeUtils {

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
