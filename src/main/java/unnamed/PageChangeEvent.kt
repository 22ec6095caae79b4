package unnamed

/** EventBus event: a web screen moved on to the page titled [title]. */
class PageChangeEvent(val title: String?)
