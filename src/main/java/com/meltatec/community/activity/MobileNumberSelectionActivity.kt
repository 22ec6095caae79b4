package com.meltatec.community.activity

import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.CountryCodeModel
import com.meltatec.community.utlis.NetworkUtils
import org.json.JSONException
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.ComposeTransformers
import unnamed.JsonUtils
import unnamed.SpUtils
import unnamed.ToastUtils

/**
 * 选择国家和地区区号
 * The callers (login, register, change phone) pass their country list as "countryCodeSum" and
 * "countryNameSum"; before they have loaded it the list is fetched here the same way. The choice is
 * saved as SP COUNTRY_CODE (e.g. "+86", read again by the caller on resume) and its list index as
 * MOBILE_CODE_COUNTRY (the caller's phone-length check).
 */
class MobileNumberSelectionActivity : BaseActivity() {

    private val countryCodes = ArrayList<String>()
    private val countryNames = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun getLayoutId(): Int = R.layout.activity_mobile_number_selection

    override fun initView() {
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        findViewById<ListView>(R.id.mns_list).adapter = adapter
        findViewById<ListView>(R.id.mns_list).setOnItemClickListener { _, _, position, _ -> select(position) }
        findViewById<ImageView>(R.id.mns_iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        val codes = intent.getStringArrayListExtra("countryCodeSum")
        val names = intent.getStringArrayListExtra("countryNameSum")
        if (codes != null && names != null && codes.isNotEmpty()) {
            showCountries(codes, names)
        } else {
            loadCountryCodes()
        }
    }

    private fun showCountries(codes: List<String>, names: List<String>) {
        countryCodes.clear()
        countryNames.clear()
        adapter.clear()
        for (i in codes.indices) {
            val name = names.getOrElse(i) { "" }
            countryCodes.add(codes[i])
            countryNames.add(name)
            adapter.add("$name  ${codes[i]}")
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 获取国家或地区分类
     */
    private fun loadCountryCodes() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(R.string.string_country_code)
            return
        }
        AppConfig.getInstance().apiService.getCountryCodes(AppConfig.CRY_CODE_URL)
            .compose(ComposeTransformers.applySchedulers(this))
            .subscribe(object : BaseObserver<String>(disposables) {
                override fun onSuccess(result: String) {
                    try {
                        val json = JsonUtils.toJsonObject(result)
                        if (json.getString("code") == "200") {
                            val gson = Gson()
                            val list = JsonUtils.toJsonObject(json.getString("resultData")).getString("list")
                            val codes = ArrayList<String>()
                            val names = ArrayList<String>()
                            for (element in JsonParser().parse(list).asJsonArray) {
                                val model = gson.fromJson(element, CountryCodeModel::class.java)
                                codes.add(model.countryCode)
                                names.add(model.countryName)
                            }
                            showCountries(codes, names)
                        } else {
                            ToastUtils.show(json.getString("code"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onErrorMessage(message: String?) {
                    ToastUtils.show(message)
                }
            })
    }

    private fun select(position: Int) {
        val code = countryCodes[position]
        SpUtils.put(AppConfigKeys.COUNTRY_CODE, if (code.startsWith("+")) code else "+$code")
        SpUtils.put(AppConfigKeys.MOBILE_CODE_COUNTRY, position)
        finish()
    }
}
