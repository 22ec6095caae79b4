package unnamed

/** HomeActivity's name for the share dialogs' grid adapter (icon above name of each share target). */
typealias ShareGridAdapter = RightItemAdapter
