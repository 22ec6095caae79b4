package unnamed

/** EventBus event carrying a result code (200: the password was changed, the saved login goes). */
class MessageEvent(val code: Int)
