/*
 * Saves the image at url through ImageSaveHelper when run; the fragment starts it on a new thread.
 */
package unnamed

class ImageSaveRunnable(private val url: String?) : Runnable {
    override fun run() {
        ImageSaveHelper.saveImage(url)
    }
}
