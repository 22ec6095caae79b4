package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodes pictures for the face check: android.media.FaceDetector takes only RGB_565 bitmaps of an
 * even width.
 */
object BitmapUtils {

    /** The picture at [path], scaled down by a power of two to about [reqWidth] x [reqHeight]; null if it can't be read. */
    @JvmStatic
    fun decodeSampledBitmap(path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (path.isNullOrEmpty()) return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        var sampleSize = 1
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        options.inPreferredConfig = Bitmap.Config.RGB_565
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        if (bitmap.width % 2 == 0 || bitmap.width < 2) return bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width - 1, bitmap.height)
    }
}
