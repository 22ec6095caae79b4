package unnamed

/**
 * Whether debug output ([LogUtils]) is written; MyApplication switches it at start.
 */
object DebugConfig {

    private var debug = false

    @JvmStatic
    val isDebug: Boolean
        get() = debug

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }
}
