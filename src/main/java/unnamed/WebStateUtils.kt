package unnamed

import android.view.View

/** Shows either the web page or the error text in its place. */
object WebStateUtils {

    @JvmStatic
    fun showPageState(webView: View?, stateView: View?) {
        webView?.visibility = View.VISIBLE
        stateView?.visibility = View.GONE
    }

    @JvmStatic
    fun showErrorState(webView: View?, stateView: View?) {
        webView?.visibility = View.GONE
        stateView?.visibility = View.VISIBLE
    }
}
