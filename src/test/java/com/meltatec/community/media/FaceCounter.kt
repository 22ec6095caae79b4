package com.meltatec.community.media

import android.graphics.Bitmap
import android.graphics.Color
import android.media.FaceDetector
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test stand-in for the device's face detector (android.media.FaceDetector, whose native part finds
 * no faces under Robolectric): it counts the faces in the picture as the separate skin-coloured
 * patches (reddish, r > g > b) of at least 2% of it. The faces themselves are not reported.
 */
@Implements(FaceDetector::class)
class FaceCounter {
    @Implementation
    fun findFaces(bitmap: Bitmap, faces: Array<FaceDetector.Face?>): Int {
        val step = 4
        val w = bitmap.width / step
        val h = bitmap.height / step
        val skin = BooleanArray(w * h) { i ->
            val c = bitmap.getPixel(i % w * step, i / w * step)
            Color.red(c) > 150 && Color.red(c) - Color.blue(c) > 40 && Color.green(c) in Color.blue(c)..Color.red(c)
        }
        var count = 0
        for (start in skin.indices) {
            if (!skin[start]) continue
            var size = 0
            val todo = ArrayDeque(listOf(start))
            skin[start] = false
            while (todo.isNotEmpty()) {
                val i = todo.removeLast()
                size++
                for (n in intArrayOf(i - 1, i + 1, i - w, i + w)) {
                    if (n in skin.indices && (n / w == i / w || n % w == i % w) && skin[n]) { skin[n] = false; todo.add(n) }
                }
            }
            if (size * 50 >= w * h) count++
        }
        return minOf(count, faces.size)
    }
}
