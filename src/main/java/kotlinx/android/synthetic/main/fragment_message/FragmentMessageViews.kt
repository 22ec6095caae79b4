// Stand-in for the synthetic view accessors that the removed kotlin-android-extensions plugin
// generated for res/layout/fragment_message.xml: the views MessageFragment uses, typed as it uses them.
package kotlinx.android.synthetic.main.fragment_message

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meltatec.community.R
import com.meltatec.community.view.StateButton
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.ViewCache

val Fragment.ll_not_network: LinearLayout get() = ViewCache.find(this, R.id.ll_not_network)
val Fragment.stb_retry: StateButton get() = ViewCache.find(this, R.id.stb_retry)
val Fragment.tv_state: TextView get() = ViewCache.find(this, R.id.tv_state)
// null while the fragment has no view, as MessageFragment checks
val Fragment.webView get() = ViewCache.find<WebView>(this, R.id.webView)
