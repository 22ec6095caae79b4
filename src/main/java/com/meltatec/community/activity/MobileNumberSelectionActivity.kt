package com.meltatec.community.activity

import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import unnamed.AppConfigKeys
import unnamed.SpUtils

/**
 * 选择国家和地区区号
 * The callers (login, register, change phone) pass their country list as "countryCodeSum" and
 * "countryNameSum", as it stands (empty before they have loaded it). The choice is
 * saved as SP COUNTRY_CODE (e.g. "+86", read again by the caller on resume) and its list index as
 * MOBILE_CODE_COUNTRY (the caller's phone-length check).
 */
class MobileNumberSelectionActivity : BaseActivity() {

    private val countryCodes = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun getLayoutId(): Int = R.layout.activity_mobile_number_selection

    override fun initView() {
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        findViewById<ListView>(R.id.mns_list).adapter = adapter
        findViewById<ListView>(R.id.mns_list).setOnItemClickListener { _, _, position, _ -> select(position) }
        findViewById<ImageView>(R.id.mns_iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        val codes = intent.getStringArrayListExtra("countryCodeSum") ?: return
        val names = intent.getStringArrayListExtra("countryNameSum") ?: return
        for (i in codes.indices) {
            countryCodes.add(codes[i])
            adapter.add("${names.getOrElse(i) { "" }}  ${codes[i]}")
        }
    }

    private fun select(position: Int) {
        val code = countryCodes[position]
        SpUtils.put(AppConfigKeys.COUNTRY_CODE, if (code.startsWith("+")) code else "+$code")
        SpUtils.put(AppConfigKeys.MOBILE_CODE_COUNTRY, position)
        finish()
    }
}
