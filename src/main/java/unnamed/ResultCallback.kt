package unnamed

/**
 * A one-value answer handed back as text (CameraPreviewMpm.verifyFace answers "true" or "false").
 */
interface ResultCallback {
    fun onResult(result: String)
}
