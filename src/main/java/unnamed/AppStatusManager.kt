package unnamed

/**
 * The app's run state: 1 once the user has accepted the agreement at start (message pop-ups are
 * fetched only then).
 */
class AppStatusManager private constructor() {

    var status: Int = 0
        private set

    fun setAppStatus(status: Int) {
        this.status = status
    }

    companion object {
        private val INSTANCE = AppStatusManager()

        @JvmStatic
        fun getInstance(): AppStatusManager = INSTANCE
    }
}
