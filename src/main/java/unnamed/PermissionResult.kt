package unnamed

/**
 * The outcome of a runtime-permission request: [granted], or refused with [shouldShowRationale]
 * true when the user may still be asked again (false once "don't ask again" was ticked).
 */
class PermissionResult(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRationale: Boolean
) {
    override fun toString(): String = "PermissionResult(name=$name, granted=$granted, shouldShowRationale=$shouldShowRationale)"
}
