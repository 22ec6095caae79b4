package unnamed

/** The type of the bridge's permission gate (JsPickFileProcess); it declares no members of its own. */
interface JsProcessHandler
