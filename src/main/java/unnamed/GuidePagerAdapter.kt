/*
 * Serves a fixed list of ready-made views as ViewPager pages; each page's view is its own key
 * object.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * The pages of the first-run guide (GuideActivity): one inflated view per page, in order.
 */
class GuidePagerAdapter(private val pageViews: List<View>, private val context: Context) : PagerAdapter() {

    override fun getCount(): Int = pageViews.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A page view from an earlier pass may still have a parent; it is detached first, since
        // addView rejects a child that already has one.
        val page = pageViews[position]
        (page.parent as? ViewGroup)?.removeView(page)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
