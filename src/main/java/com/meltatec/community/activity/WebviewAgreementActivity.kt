/*
 * Shows an agreement page in a Tencent X5 WebView whose URL, title, colours and header visibility
 * come from the launching intent's extras. onCreate registers the activity in ActivityStack, sets
 * the layout and then runs setupWebView, which must come after setContentView because every view
 * lookup goes through findViewCached. setupWebView copies the known extras into fields, tints the
 * header and status bar when both colour strings are set, makes the back view finish the activity,
 * and loads the URL last. findViewCached keeps views it has found in a map keyed by id that is
 * created on first use.
 */
package com.meltatec.community.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.meltatec.community.R
import com.meltatec.community.view.CrowView
import com.meltatec.community.view.RightCornerView
import com.tencent.smtt.sdk.WebView

import java.util.HashMap

import unnamed.ActivityStack
import unnamed.StatusBarUtils
import unnamed.ViewIds

/**
 * 协议WebView界面
 */
class WebviewAgreementActivity : AppCompatActivity() {
    /**
     * Created on first use by findViewCached; holds each view found by id so later lookups skip
     * findViewById.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * These fields keep their defaults when the matching extra is absent, and an empty colour
     * string turns off the tinting block.
     */
    private var webUrl: String = ""
    private var textRgb: String = ""
    private var needExitBtn: Int = 0
    private var bgRgb: String = ""
    //标题
    private var title: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //activity堆栈管理
        ActivityStack.getInstance().addActivity(this)
        //设置布局
        setContentView(layoutId)
        //初始化数据
        initData()
        //设置webview
        setupWebView()
    }

    /**
     * 设置webView
     *
     *
     * webUrl: 链接  title: 标题  bgRGB: 背景颜色  show: 是否显示标题栏  needExitBtn: 退出按钮标记
     */
    fun setupWebView() {
        val webView = findViewCached(ViewIds.webView2) as WebView
        webView.settings.setJavaScriptEnabled(true)
        val intent = intent
        // extras!! throws if the activity is started without any extras.
        val bundle = intent.extras!!
        val keySet = bundle.keySet()
        // Only the six keys below are read and all others are ignored; a key that is present with
        // a null string value throws at its !!.
        for (key in keySet) {
            if (null == key) {
                continue
            }
            when (key) {
                "webUrl" -> {
                    // The string template turns a null value into the text "null" instead of
                    // throwing.
                    webUrl = "${bundle.getString("webUrl")}"
                }
                "title" -> {
                    title = bundle.getString("title")!!
                }
                "titleRGB" -> {
                    textRgb = bundle.getString("titleRGB")!!
                }
                "bgRGB" -> {
                    bgRgb = bundle.getString("bgRGB")!!
                }
                "show" -> {
                    // "show" can only make the header visible; false leaves it as the layout
                    // defines it.
                    val btnShow = bundle.getBoolean("show")
                    if (btnShow) {
                        setHeaderVisibility(View.VISIBLE)
                    }
                }
                "needExitBtn" -> {
                    // A value that is not numeric throws NumberFormatException.
                    needExitBtn = bundle.getString("needExitBtn")!!.toInt()
                }
            }
        }
        // Each colour is "r,g,b" and may contain spaces: " 255, 128 ,0" splits into three parts,
        // whitespace is stripped, and they become 255, 128 and 0. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and a part that is not numeric throws
        // NumberFormatException.
        if ("" != textRgb && "" != bgRgb) {
            val split = textRgb.split(",").toTypedArray()
            val r = split[0].replace("\\s".toRegex(), "").toInt()
            val g = split[1].replace("\\s".toRegex(), "").toInt()
            val b = split[2].replace("\\s".toRegex(), "").toInt()
            val tvTitle = findViewCached(ViewIds.tv_title2) as TextView
            tvTitle.setTextColor(Color.rgb(r, g, b))
            val split1 = bgRgb.split(",").toTypedArray()
            val r1 = split1[0].replace("\\s".toRegex(), "").toInt()
            val g1 = split1[1].replace("\\s".toRegex(), "").toInt()
            val b1 = split1[2].replace("\\s".toRegex(), "").toInt()
            val window = window
            // The same background colour goes to the status bar, title, back view, right corner
            // view and view32, so the header reads as one band.
            window.statusBarColor = Color.rgb(r1, g1, b1)
            val tvTitle1 = findViewCached(ViewIds.tv_title2) as TextView
            tvTitle1.setBackgroundColor(Color.rgb(r1, g1, b1))
            val imageCrow = findViewCached(ViewIds.iv_back2) as CrowView
            imageCrow.setBackgroundColor(Color.rgb(r1, g1, b1))
            val awTvRight = findViewCached(ViewIds.aw_tv_right2) as RightCornerView
            awTvRight.setBackgroundColor(Color.rgb(r1, g1, b1))
            val viewToW = findViewCached(ViewIds.view32)
            viewToW.setBackgroundColor(Color.rgb(r1, g1, b1))
            StatusBarUtils.setStatusBarLightMode(this, false, false)
        }
        //关闭Activity
        val btnExit = findViewCached(ViewIds.iv_back2) as CrowView
        // The back view closes the activity through its own select listener, not through a click
        // listener.
        btnExit.setOnItemSelectListener(object : CrowView.OnItemSelectListener {
            override fun onItemSelect() {
                finish()
            }
        })
        val tv = findViewCached(ViewIds.tv_title2) as TextView
        // Set after the loop, so a missing title extra leaves the text empty.
        tv.text = title
        val webViewA = findViewCached(ViewIds.webView2) as WebView
        // Loaded last, after JavaScript is enabled and the header is styled; a missing webUrl
        // extra loads an empty string.
        webViewA.loadUrl(webUrl)
    }

    /**
     * Changes only view32, the title and the back view; the right corner view keeps its own
     * visibility.
     */
    fun setHeaderVisibility(visibility: Int) {
        val tvMine = findViewCached(ViewIds.view32)
        tvMine.visibility = visibility
        val ivMessage = findViewCached(ViewIds.tv_title2) as TextView
        ivMessage.visibility = visibility
        val ivUser = findViewCached(ViewIds.iv_back2) as CrowView
        ivUser.visibility = visibility
    }

    /**
     * 布局ID
     *
     * @return
     */
    val layoutId: Int
        get() = R.layout.activity_webview_agreement

    /**
     * 初始化数据
     */
    fun initData() {}

    /**
     * 获取View
     *
     * @param viewId 视图id
     * @return 对象
     */
    fun findViewCached(viewId: Int): View {
        // The map is never cleared, so a cached view stays for as long as the activity lives.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
