package unnamed

/** EventBus event: a page asks to open another app by [url]. */
class OpenAppEvent(val url: String?)
