/*
 * Keeps the last search's places in pois and their rows in the adapter in the same order, so a
 * tapped row's position picks the matching place. The keyboard's search key starts an asynchronous
 * search, and its callback refills both lists; a tap hands the place to the map activity and asks
 * it to move there. mapActivity is set only through newInstance; while it is null, taps do nothing
 * and searches use an empty city code.
 */
package unnamed

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.meltatec.community.R
import com.meltatec.community.activity.MapViewActivity
import com.meltatec.community.utlis.KeyboardUtils

/**
 * The place-search panel of MapViewActivity (shown in its fl_seach container): a keyword is looked
 * up with AMap's POI search in the map's city; tapping a place moves the map there.
 */
class SearchFragment : Fragment(), PoiSearch.OnPoiSearchListener {

    private var mapActivity: MapViewActivity? = null
    private val pois = ArrayList<PoiItem>()
    private var adapter: ArrayAdapter<String>? = null

    companion object {
        @JvmStatic
        fun newInstance(activity: MapViewActivity): SearchFragment {
            val fragment = SearchFragment()
            fragment.mapActivity = activity
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        val input = view.findViewById<EditText>(R.id.et_search)
        val list = view.findViewById<ListView>(R.id.lv_poi)
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList<String>())
        list.adapter = adapter
        // Only the IME search action starts a search and consumes the event; other actions get the
        // default handling.
        input.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.text.toString().trim())
                true
            } else false
        }
        list.setOnItemClickListener { _, _, position, _ ->
            val activity = mapActivity ?: return@setOnItemClickListener
            KeyboardUtils.hideSoftInputForActivity(activity)
            activity.poiItem = pois[position]
            activity.moveToPoi()
        }
        return view
    }

    fun search(keyword: String) {
        // Empty input is ignored, so the previous results stay shown.
        if (keyword.isEmpty()) return
        // The category is empty; the city code limits results to the map's city. Only the first
        // page of up to 20 places is requested.
        val query = PoiSearch.Query(keyword, "", mapActivity?.cityCode ?: "")
        query.pageSize = 20
        query.pageNum = 1
        try {
            val poiSearch = PoiSearch(requireContext(), query)
            poiSearch.setOnPoiSearchListener(this)
            poiSearch.searchPOIAsyn()
        } catch (e: AMapException) {
            ToastUtils.show(e.errorMessage)
        }
    }

    override fun onPoiSearched(result: PoiResult?, code: Int) {
        // A failure code or a missing result empties the list.
        pois.clear()
        if (code == AMapException.CODE_AMAP_SUCCESS && result?.pois != null) {
            pois.addAll(result.pois)
        }
        adapter?.run {
            clear()
            // Each row shows the title and address snippet on two lines.
            addAll(pois.map { it.title + "\n" + it.snippet })
            notifyDataSetChanged()
        }
    }

    override fun onPoiItemSearched(item: PoiItem?, code: Int) {}
}
