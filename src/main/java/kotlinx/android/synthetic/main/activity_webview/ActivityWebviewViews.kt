// Stand-in for the synthetic view accessors that the removed kotlin-android-extensions plugin
// generated for res/layout/activity_webview.xml: the views WebViewActivity uses, typed as it uses them.
package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.meltatec.community.R
import com.meltatec.community.view.CrowView
import com.meltatec.community.view.RightCornerView
import com.meltatec.community.view.StateButton
import com.meltatec.community.view.X5WebView
import kotlinx.android.synthetic.ViewCache

/**
 * Read these only on an activity whose content holds these ids: ViewCache.find gives null for a
 * missing id, while each type here is non-null.
 */
val Activity.aw_tv_right: RightCornerView get() = ViewCache.find(this, R.id.aw_tv_right)
val Activity.btn_back: TextView get() = ViewCache.find(this, R.id.btn_back)
val Activity.btn_image_right: Button get() = ViewCache.find(this, R.id.btn_image_right)
/**
 * iv_back is a CrowView here, unlike the ImageView back buttons of the password screens.
 */
val Activity.iv_back: CrowView get() = ViewCache.find(this, R.id.iv_back)
/**
 * ll_not_network and stb_retry share their names with the fragment_message accessors, but those
 * extend Fragment, so on an activity these are the ones chosen.
 */
val Activity.ll_not_network: LinearLayout get() = ViewCache.find(this, R.id.ll_not_network)
val Activity.point_title: TextView get() = ViewCache.find(this, R.id.point_title)
val Activity.point_view: View get() = ViewCache.find(this, R.id.point_view)
val Activity.stb_retry: StateButton get() = ViewCache.find(this, R.id.stb_retry)
val Activity.tv_title: TextView get() = ViewCache.find(this, R.id.tv_title)
val Activity.tv_title_right: TextView get() = ViewCache.find(this, R.id.tv_title_right)
val Activity.uploadProgressBar: ProgressBar get() = ViewCache.find(this, R.id.uploadProgressBar)
val Activity.view3: View get() = ViewCache.find(this, R.id.view3)
/**
 * Typed X5WebView and non-null here, while the fragment's webView is the SDK WebView and nullable.
 */
val Activity.webView: X5WebView get() = ViewCache.find(this, R.id.webView)
