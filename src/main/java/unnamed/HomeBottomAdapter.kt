package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of HomeActivity's ViewPager, one per bottom tab, in the order they are added. Once the
 * activity is recreated the pager shows the fragments its FragmentManager restored (tagged by
 * FragmentPagerAdapter with the position), so those are the ones handed out.
 */
class HomeBottomAdapter(private val fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val added: MutableList<Fragment> = ArrayList()
    val fragments: List<Fragment> get() = added.indices.map { getFragment(it) }

    fun addFragment(fragment: Fragment) {
        added.add(fragment)
    }

    fun getFragment(position: Int): Fragment =
        fm.fragments.firstOrNull { it.tag?.startsWith("android:switcher:") == true && it.tag!!.endsWith(":$position") }
            ?: added[position]

    override fun getItem(position: Int): Fragment = added[position]

    override fun getCount(): Int = added.size
}
