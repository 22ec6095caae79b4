package unnamed

import android.content.res.Resources

/**
 * Converts density-independent pixels to pixels.
 */
object DensityUtils {

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
