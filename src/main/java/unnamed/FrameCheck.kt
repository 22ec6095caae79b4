/*
 * Either function can be called with any frame; the call changes nothing.
 */
package unnamed

// No-op hooks that only receive a frame.
internal fun requireFrame(frame: ac<*>) {}

internal fun verifyFrame(frame: ac<*>) {}
