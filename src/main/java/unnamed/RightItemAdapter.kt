package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.meltatec.community.model.RightItemModel

/** The share dialogs' grid shows its items the same way as the top-right menu. */
typealias ShareItemAdapter = RightItemAdapter

/** Shows each item of a grid menu as its icon (bounds set by the caller) above its title. */
class RightItemAdapter(private val context: Context, private val items: List<RightItemModel>) : BaseAdapter() {
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): RightItemModel = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            val padding = DensityUtils.dp2px(12f)
            setPadding(0, padding, 0, padding)
            compoundDrawablePadding = DensityUtils.dp2px(6f)
        }
        val item = items[position]
        view.text = item.title
        view.setCompoundDrawables(null, item.drawable, null, null)
        return view
    }
}
