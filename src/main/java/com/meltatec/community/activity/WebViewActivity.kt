/*
 * Hosts a web page in an X5 web view and serves as the native side of that page's script. It reads
 * the URL, title and colours from intent extras, then loads either a remote URL or inline HTML and
 * wires the title-bar buttons, the long-press image save and the right-corner menu. The JsBridge
 * registered as "app" and the two web clients reach this activity's state through the alias
 * members declared near the top. Results from crop, file-pick, scan, face and callback screens
 * come back through onActivityResult and are handed to the page by evaluating JavaScript, often
 * with callback names kept in AppConfig. Location, speech, image upload, the share sheets and the
 * chained task-charge and award requests also run here, with AppConfig.uploading set to 1 while a
 * request is pending.
 */
package com.meltatec.community.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.meltatec.community.MyApplication
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.jswebview.JsPickFileProcess
import com.meltatec.community.jswebview.NativeApis
import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.GlideEngineModel
import com.meltatec.community.model.LocationModel
import com.meltatec.community.model.PictureModel
import com.meltatec.community.model.RightItemModel
import com.meltatec.community.model.WebModel
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.view.CrowView
import com.meltatec.community.view.ProgressView
import com.meltatec.community.view.RightCornerView
import com.meltatec.community.view.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.yalantis.ucrop.UCrop

import kotlinx.android.synthetic.main.activity_webview.*

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.ActivityStack
import unnamed.ActivityJumper
import unnamed.ComposeTransformers
import unnamed.AppConfigKeys
import unnamed.DateFormatter
import unnamed.DensityUtils
import unnamed.AppConfig
import unnamed.JsBridge
import unnamed.JsonUtils
import unnamed.LoadingDialogManager
import unnamed.PageChangeEvent
import unnamed.AppSettingsOpener
import unnamed.RegexUtils
import unnamed.RightItemAdapter
import unnamed.SpUtils
import unnamed.ShareItemAdapter
import unnamed.StatusBarUtils
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.AppInitializer
import unnamed.WeChatShareUtils
import unnamed.ImageSaveRunnable
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import androidx.core.content.ContextCompat
import unnamed.PermissionRequester
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable

/**
 * The activity is its own listener for the web view's callbacks, for text-to-speech engine
 * start-up (onInit) and for location fixes (onLocationChanged), so those results arrive as methods
 * of this class.
 */
class WebViewActivity : BaseActivity(), X5WebView.WebViewCallback, TextToSpeech.OnInitListener, AMapLocationListener {

    /**
     * Both share sheets use this one dialog, and it is created only while the field is null, so
     * the theme picked by the first sheet to open stays for the activity's lifetime.
     */
    var shareDialog: Dialog? = null
    var webviewContainer: ConstraintLayout? = null
    var webModel: WebModel? = null
    /**
     * Set from outside through setCountDownTimer and read through countDownTimer; it is kept here
     * so onDestroy can cancel it.
     */
    var backPressTimer: CountDownTimer? = null
    /**
     * Built on the first showPointsToast call and kept after that; onDestroy cancels it.
     */
    private var pointTimer: CountDownTimer? = null
    /**
     * Holds the award retry timer started by receiveAward; while it is non-null a second retry
     * timer is never created.
     */
    private var retryTimer: CountDownTimer? = null
    /**
     * Read through isPageReady and written through either isPageReady(Boolean) or setPageReady,
     * which do the same thing.
     */
    var pageFlag: Boolean = false
    private var locationClient: AMapLocationClient? = null//高德定位
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Parsed from the "needExitBtn" string extra with Integer.parseInt, so a non-numeric value
     * throws NumberFormatException inside initView.
     */
    var needExitBtn: Int = 0
    var tts: TextToSpeech? = null// 实例化自带语音对象
    var progressView: ProgressView? = null//页面加载进度
    /**
     * Stored by setFilePathCallback and answered in onActivityResult under request code 99.
     */
    private var mUploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Becomes true when webUrl is not a URL and its text is loaded as inline HTML instead.
     */
    var localData = false//本地加载网页
    private var rightAdapter: RightItemAdapter? = null
    private var rightGridView: GridView? = null
    private var shareGridView: GridView? = null
    private var shareAdapter: ShareItemAdapter? = null
    private var webUrl: String = ""
    /**
     * Value taken from CrowView.pendingCommand on entry and written back only when the page is
     * left through the back icon, so the previous screen can get its colours again.
     */
    var previousRgb: String = ""
    private var titleRgb: String = ""
    private var bgRgb: String = ""
    var pageTitle: String = ""

    /**
     * Passed to the page's homePageNeedRefresh on the next resume and cleared after that single
     * use.
     */
    var updateVal: String = ""//页面更新状态

    /**
     * rightTitle and iconString are read at the same index when the menu is built, so iconString
     * needs at least as many entries as rightTitle; rightJSFunc is read at menu position minus 2
     * because positions 0 and 1 are handled natively.
     */
    private var rightItems = mutableListOf<RightItemModel>()//右上角菜单列表信息
    var rightTitle = mutableListOf<String>()
    var rightJSFunc = mutableListOf<String>()
    var iconString = mutableListOf<String>()

    /**
     * shareIcons and shareTitle are filled in initData with four entries in matching order; the
     * share sheets pick entries by index 0 to 3.
     */
    private var shareItems = mutableListOf<RightItemModel>()//分享列表信息
    private var shareIcons = mutableListOf<String>()
    private var shareTitle = mutableListOf<String>()

    /**
     * Name of the page's JavaScript function that receives each successful location fix as JSON.
     */
    var locationCallback: String = ""

    var firstLoad: Boolean = true

    // The names under which the web clients, the bridge and the reward timers reach the members above
    val progressView2 get() = progressView
    var isLocalData: Boolean
        get() = localData
        @JvmName("setIsLocalData") set(value) { localData = value }
    val isPageReady get() = pageFlag
    fun isPageReady(ready: Boolean) { pageFlag = ready }
    fun setPageReady(ready: Boolean) { pageFlag = ready }
    val countDownTimer get() = backPressTimer
    fun setCountDownTimer(timer: CountDownTimer?) { backPressTimer = timer }
    fun setFilePathCallback(callback: ValueCallback<Array<Uri>>?) { mUploadMessage = callback }
    /**
     * Assigning a non-null value also redraws the image button from it; assigning null only stores
     * null and leaves the button as it is.
     */
    var rightButton: WebModel.ParamsBean? = null
        set(value) { field = value; if (value != null) setImageRightButton(value) }
    /**
     * These getters hand out the live lists themselves: menuIcons returns the title list,
     * shareIconNames the menu icon list and rightMenuItems the script list, so callers adding to
     * them change what the next showRightMenu builds.
     */
    val menuIcons get() = rightTitle
    val shareIconNames get() = iconString
    val rightMenuItems get() = rightJSFunc
    /**
     * pendingRefreshId and jsCallbackName are plain views over updateVal and locationCallback;
     * writing either one writes the backing field.
     */
    var pendingRefreshId: String
        get() = updateVal
        set(value) { updateVal = value }
    var jsCallbackName: String
        get() = locationCallback
        set(value) { locationCallback = value }
    fun restartLocation() = refreshLocation()

    /**
     * Builds the page: restores colour state, registers for events, reads the extras, picks a load
     * path, colours the title bar and installs every listener, the script bridge and both web
     * clients.
     */
    @SuppressLint("CheckResult")
    override fun initView() {
        //保存上一个页面传来的颜色值
        previousRgb = CrowView.pendingCommand
        CrowView.pendingCommand = ""
        // onPageChange is a sticky subscriber, so a sticky PageChangeEvent already posted is
        // delivered during this registration; onDestroy unregisters.
        EventBus.getDefault().register(this)
        // The loading dialog stays up until something dismisses it; checkNetwork dismisses it when
        // the device is offline.
        LoadingDialogManager.getInstance().showLoading(this)
        addProgressView()
        webviewContainer = findViewById(R.id.webview_container)
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras!!
            // Every extra is read with getString and !!, so a listed key whose value is null or
            // not a String stops initView with an exception; keys not listed are ignored.
            for (key in bundle.keySet()) {
                when (key) {
                    "webUrl" -> {
                        webUrl = bundle.getString(key)!!
                    }
                    "titleRGB" -> {
                        titleRgb = bundle.getString(key)!!
                    }
                    "bgRGB" -> {
                        bgRgb = bundle.getString(key)!!
                    }
                    "title" -> {
                        pageTitle = bundle.getString(key)!!
                    }
                    "needExitBtn" -> {
                        val needExit: String = bundle.getString(key)!!
                        needExitBtn = Integer.parseInt(needExit)
                    }
                    else -> {
                    }
                }
            }
        }
        webView.setCallBack(this@WebViewActivity)
        webView.setTvTitle(tv_title)
        // Callers set webViewFlag to 1 (the scan branches below do so) to ask for token mode; it
        // is reset right away so a later launch without the flag does not inherit it.
        if (AppConfig.webViewFlag == 1) {
            AppConfig.webViewFlag = 0//重置全局变量
            // isUrl chooses between a remote load with optional headers and treating webUrl itself
            // as HTML text.
            if (RegexUtils.isUrl(webUrl)){
                val mapHead = HashMap<String, String>()
                // The Authorization header is added only for platform hosts; for other URLs the
                // map stays empty and the load sends no token, and nothing loads at all while
                // offline.
                val memberToken = SpUtils.getString(AppConfigKeys.ACCESS_TOKEN)
                // 令牌只发给平台自己的主机
                if (StringUtils.isPlatformUrl(webUrl)) mapHead["Authorization"] = "Bearer $memberToken"
                //调用loadurl方法为webview加载
                if (checkNetwork()) webView.loadUrl(webUrl, mapHead)
            }else{
                // Inline HTML is decoded as UTF-8, matching the charset named in the loadData MIME
                // type below.
                webView.settings.setDefaultTextEncodingName("UTF-8")//设置默认为uft-8 防止中文乱码
                localData = true
                webView.loadData(webUrl, "text/html; charset=UTF-8", null)
            }


        } else if (checkNetwork()) {
            // Without token mode the URL is loaded with no extra headers, and only when
            // checkNetwork reports a connection.
            webView.loadUrl(webUrl)
        }

        setTitleVisibility(View.VISIBLE)//显示 标题栏

        // 设置状态栏颜色
        StatusBarUtils.setStatusBarColor(this@WebViewActivity,R.color.status_text)
        StatusBarUtils.setStatusBarLightMode(this@WebViewActivity, true, false)
        // 若跳入该页则改变状态栏，标题，按钮的颜色
        if (titleRgb != "" && bgRgb != "") {
            // Custom colours apply only when both titleRGB and bgRGB are given, each as "r,g,b";
            // whitespace is stripped, so " 255, 128 ,0" yields 255, 128 and 0, while fewer than
            // three parts or a non-number throws.
            var rgbArr = titleRgb.split(",").toTypedArray()
            val r = Integer.parseInt(rgbArr[0].replace("\\s".toRegex(), ""))
            val g = Integer.parseInt(rgbArr[1].replace("\\s".toRegex(), ""))
            val b = Integer.parseInt(rgbArr[2].replace("\\s".toRegex(), ""))
            tv_title.setTextColor(Color.rgb(r.toInt(), g.toInt(), b.toInt())) // 文字颜色
            rgbArr = bgRgb.split(",").toTypedArray()
            val r2 = Integer.parseInt(rgbArr[0].replace("\\s".toRegex(), ""))
            val g2 = Integer.parseInt(rgbArr[1].replace("\\s".toRegex(), ""))
            val b2 = Integer.parseInt(rgbArr[2].replace("\\s".toRegex(), ""))
            val window = window
            window.setStatusBarColor(Color.rgb(r2.toInt(), g2.toInt(), b2.toInt()))
            tv_title.setBackgroundColor(Color.rgb(r2.toInt(), g2.toInt(), b2.toInt())) // 背景颜色
            iv_back.setBackgroundColor(Color.rgb(r2.toInt(), g2.toInt(), b2.toInt()))
            aw_tv_right.setBackgroundColor(Color.rgb(r2.toInt(), g2.toInt(), b2.toInt()))
            view3.setBackgroundColor(Color.rgb(r2.toInt(), g2.toInt(), b2.toInt()))
            // Follows the custom background with a light-mode call whose second argument is false,
            // unlike the call after the default colour above.
            StatusBarUtils.setStatusBarLightMode(this@WebViewActivity, false, false)
        }
        // The back icon steps through page history first; only when there is none does it restore
        // previousRgb and finish.
        iv_back.setOnItemSelectListener(object : CrowView.OnItemSelectListener {
            override fun onItemSelect() {
                if (webView.canGoBack()) webView.goBack()
                else {
                    CrowView.pendingCommand = previousRgb
                    finish()
                }
            }
        })
        // This button finishes the activity at once, without stepping back through page history or
        // restoring previousRgb.
        btn_back.setOnClickListener { finish() }
        tv_title_right.setOnClickListener {
            // Runs the script held in AppConfig.titleRightFunc as a javascript: URL, and only
            // while online.
            if (checkNetwork()) webView.loadUrl("javascript:" + AppConfig.titleRightFunc)
        }
        // Retry toasts when offline; when the web view has no URL yet (nothing loaded) it opens
        // HomeActivity, otherwise it reloads the current page.
        stb_retry.setOnClickListener {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showShort(R.string.please_open_the_network, "～～")
                return@setOnClickListener
            }
            val url = webView.url
            if (StringUtils.isEmpty(url)) {
                ActivityJumper.startActivity(this@WebViewActivity, HomeActivity::class.java)
            } else {
                webView.reload()
            }
        }
        // Returning true consumes the long press for image hits only; any other hit type returns
        // false so the web view handles the press normally.
        webView.setOnLongClickListener { //若是图片则显示提示框
            val hitTestResult = webView.hitTestResult
            val type = hitTestResult.type
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                //动态添加提示框
                val builder = AlertDialog.Builder(this@WebViewActivity)
                val tip = resources.getString(R.string.text_tip)
                val savePic = resources.getString(R.string.text_savePicLocal)
                builder.setTitle(tip)
                builder.setMessage(savePic)
                val ok = resources.getString(R.string.button_ok)
                builder.setPositiveButton(ok) { dialog, which ->
                    PermissionRequester(this@WebViewActivity)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { permissionResult ->
                            if (permissionResult.granted) {
                                // For image hit types the hit result's extra holds the image URL;
                                // the save runs on a new thread so the download stays off the main
                                // thread.
                                Thread(ImageSaveRunnable(hitTestResult.extra)).start()
                            } else if (permissionResult.shouldShowRationale) {
                                // When the system would show a rationale the denial is explained
                                // with a toast; otherwise the user is sent to the app settings
                                // screen.
                                val noPermiss = resources.getString(R.string.text_rejectApply)
                                ToastUtils.showLong(noPermiss)
                            } else {
                                AppSettingsOpener.openSettings(this@WebViewActivity)
                            }
                        }
                }
                val no = resources.getString(R.string.button_cancel)
                builder.setNegativeButton(no) { dialog, which -> dialog.dismiss() }
                val dialog = builder.create()
                dialog.show()
                true
            } else {
                false
            }
        }
        // Pages whose URL starts with this prefix ask up front for location permission; a grant
        // needs no further step here, and a refusal ends in a toast or the settings screen.
        val str = "https://kq"
        if (webUrl.startsWith(str)) {
            JsPickFileProcess().requestPermissions(NativeApis.JAVASCRIPT_GET_LOCATION_REQUEST_CODE, this@WebViewActivity)
            { granted ->
                if (granted) {
                    PermissionRequester(this@WebViewActivity)
                        .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe { permissionResult ->
                            if (!permissionResult.granted) {
                                if (permissionResult.shouldShowRationale) {
                                    val noPermiss = resources.getString(R.string.text_rejectApply)
                                    ToastUtils.showLong(noPermiss)
                                } else {
                                    AppSettingsOpener.openSettings(this@WebViewActivity)
                                }
                            }
                        }
                }
            }
        }
        // The page reaches native code as window.app; JsBridge gets this activity and works
        // through the alias members above.
        webView.addJavascriptInterface(JsBridge(this@WebViewActivity), "app")
        // Page navigation and chrome events (title, progress, file chooser) go to these two
        // clients, each built with a reference to this activity.
        webView.webViewClient = ActivityWebClient(this@WebViewActivity)
        //定义一个内部类 继承于WebChromeClient 用于处理JavaScript的对话框、网站图标、网站title、加载进度等
        webView.setWebChromeClient(WebChromeClientImpl(this@WebViewActivity))

        //点击右上角小三角，展开option列表
        aw_tv_right.setOnItemSelectListener(object : RightCornerView.CornerSelectListener {
            override fun onItemSelect() {
                showRightMenu()
            }
        })
        // webModel.params.webString1 is expected to be JSON with a "callback" field; tapping the
        // image button runs that function with no arguments, e.g. {"callback":"onTap"} runs
        // onTap().
        btn_image_right.setOnClickListener {
            val bean = webModel?.params
            val taskID = bean?.webString1
            if (webModel != null && !StringUtils.isEmpty(taskID)) {
                val callBack = JsonUtils.toJsonObject(taskID).getString("callback")
                val str = "javascript:" + callBack + "()"
                webView.evaluateJavascript(str) { }
            }
        }
    }

    /**
     * Always reports "zh_CN"; onActivityResult passes it as the language for the cropped-image
     * upload.
     */
    fun getLanguage():String{
        return "zh_CN"
    }

    /**
     * Adds a bar 1 dp tall across the full width as a child of the web view so it overlays the top
     * of the page; it starts at 0 and is exposed as progressView2.
     */
    fun addProgressView() {
        progressView = ProgressView(this)
        progressView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, DensityUtils.dp2px(1F))
        progressView!!.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
        progressView!!.setProgress(0)
        webView.addView(progressView)
    }

    /**
     * Rebuilds the whole menu from rightTitle and iconString on every open and shows it as a
     * full-width sheet at the bottom.
     */
    private fun showRightMenu(){
        val cameraView = LayoutInflater.from(this@WebViewActivity).inflate(R.layout.dialog, null)
        val cameraDialog = Dialog(this, R.style.DialogTheme)
        cameraDialog.setContentView(cameraView)
        rightGridView = cameraView.findViewById<View>(R.id.gridview) as GridView
        val cancelCamera = cameraView.findViewById<View>(R.id.cancel) as TextView
        // Clearing first keeps items from a previous open from piling up.
        rightItems.clear()
        for (i in rightTitle.indices) {
            var str = iconString[i]
            // An empty icon name falls back to "nav_rule"; a name with no matching drawable gives
            // id 0, and getDrawable(0) throws Resources.NotFoundException.
            if (str == "") str = "nav_rule"
            val drawableId = resources.getIdentifier(str, "drawable", packageName)
            val drawable1 = resources.getDrawable(drawableId)
            drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
            val item = RightItemModel(rightTitle[i], drawable1)
            rightItems.add(item)
        }
        rightAdapter = RightItemAdapter(this@WebViewActivity, rightItems)
        rightGridView!!.adapter = rightAdapter
        cancelCamera.setOnClickListener { cameraDialog.dismiss() }
        rightGridView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 closes the page and 1 reloads it; any other position sends
                // rightJSFunc[position - 2] through NativeApis, so position 3 sends
                // rightJSFunc[1], and only if that entry contains "func".
                when (position) {
                    0 -> finish()
                    //刷新功能,在title的下拉框的index 1 执行刷新
                    1 -> {
                        webView.reload()
                    }
                    else -> if (rightJSFunc[position - 2].contains("func")){
                        val nativeApis = NativeApis(webView)
                        nativeApis.postMessage(rightJSFunc[position - 2])
                    }
                }
                cameraDialog.dismiss()
            }
        }
        // Padding is removed and the window made full width with bottom gravity so the sheet spans
        // the screen; when the dialog has no window it is never shown.
        val window = cameraDialog.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = lp
            cameraDialog.show()
        }
    }

    /**
     * Called on every resume; with updateVal "7" it runs homePageNeedRefresh('7') and clears the
     * field, so the next resume calls homePageNeedRefresh() with no argument.
     */
    fun refreshHomePage(){
        if (webView != null) {
            if (updateVal != "") {
                val jsFunction = "javascript:homePageNeedRefresh('$updateVal')"
                webView.evaluateJavascript(jsFunction) { }
                updateVal = ""
            } else {
                webView.evaluateJavascript("javascript:homePageNeedRefresh()") { }
            }
        }
    }

    /**
     * The divider, title and back icon always change visibility together.
     */
    fun setTitleVisibility(visibility: Int) {
        view3.visibility = visibility
        tv_title.visibility = visibility
        iv_back.visibility = visibility
    }

    fun setTitleText(text: String?) {
        tv_title.text = text
    }

    /**
     * Shows "B+" and the points, e.g. 5 gives "B+5", and hides the view after 2000 ms; the tick
     * interval equals the total time, so onTick has nothing to do.
     */
    private fun showPointsToast(points: Int){
        point_view.visibility = View.VISIBLE
        point_title.text = "B+$points"
        // The timer is made only when the field is null and is kept afterwards, so a later call
        // only sets the view visible and the text.
        if (pointTimer == null) {
            pointTimer = object : CountDownTimer(2000, 2000) {
                //2秒执行一次
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    point_view.visibility = View.GONE
                    // 停止计时器
                    this.cancel()
                }
            }.start()
        }
    }

    /**
     * Reads the page model, starts the speech engine and fills the fixed share lists.
     */
    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            // webModel stays null when the extra is missing; the image button and the task chain
            // both read it.
            webModel = bundle.getSerializable("webModel") as WebModel?
        }
        // The engine is built on the application context with this activity as listener, so onInit
        // reports whether it started; pitch and rate set here are later replaced by speakText.
        tts = TextToSpeech(MyApplication.appContext, this)//语音实例化
        // 音调
        tts!!.setPitch(1.0f)
        // 语速
        tts!!.setSpeechRate(0.8f)
        // Entries go in at fixed indices 0 to 3 that the share sheets rely on: the legacy sheet
        // keeps 0 and 2 when it has no description, and the other sheet keeps only index 2.
        shareIcons.add(0, "share_qq")
        shareIcons.add(1, "share_qqz")
        shareIcons.add(2, "share_wx")
        shareIcons.add(3, "share_wxf")
        shareTitle.add(0, "QQ好友")
        shareTitle.add(1, "QQ空间")
        shareTitle.add(2, "微信好友")
        shareTitle.add(3, "微信朋友圈")
    }

    /**
     * 检测网络是否存在
     */
    fun checkNetwork(): Boolean {
        // Besides returning the state, it hides or shows the no-network layer and, when offline,
        // dismisses the loading dialog so it does not cover that layer.
        if (NetworkUtils.isConnected()) {
            ll_not_network.visibility = View.GONE
            return true
        } else {
            LoadingDialogManager.getInstance().dismissLoading()
            ll_not_network.visibility = View.VISIBLE
            return false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }



    /**
     * Each request code is tested in its own if block rather than an else chain, so every block
     * checks the same result independently.
     */
    @SuppressLint("Recycle", "CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //调用裁剪的返回结果
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // UCrop's output URI is turned into a file path and handed to lunban for compression
            // and upload, with the fixed language from getLanguage.
            val realFilePath = GlideEngineModel.getRealFilePath(this, data?.let { UCrop.getOutput(it) })
            lunban(getLanguage(), realFilePath)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            val errorMess = data?.let { UCrop.getError(it) }
            ToastUtils.showLong("剪切错误码：$errorMess")
        }

        // The chooser callback gets either the picked URI or an empty array, so the page always
        // receives an answer; both branches assume setFilePathCallback stored a callback first.
        if (requestCode == 99) { //当requestCode相等时，监听返回的resulecode
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.data
                //mUploadMessage是处理回调的关键函数
                mUploadMessage!!.onReceiveValue(arrayOf(result!!))
            } else {
                mUploadMessage!!.onReceiveValue(arrayOf())
            }
        }
        // The returned "callback" extra is evaluated as script exactly as given.
        if (666 == requestCode) {
            val callback = data?.getStringExtra("callback")
            webView.evaluateJavascript(callback) { }
        }
        //webview--- 扫一扫
        if (requestCode == 1 && data != null) {
            // The scan result picks one branch: a login code opens QRLoginActivity, a join code
            // goes to the page, and anything else opens a new page in token mode or is checked as
            // a ticket.
            val scanResult = data.getStringExtra("result")
            val bundle = Bundle()
            if (scanResult != null) {
                // Any result containing "loginType=" counts as a login code and is passed on whole
                // under AppConfigKeys.QR_RESULT.
                if (scanResult.contains("loginType=")) {//判断是否为扫码登陆
                    val intent1 = Intent(this, QRLoginActivity::class.java)
                    intent1.putExtra(AppConfigKeys.QR_RESULT, scanResult)
                    startActivity(intent1)
                } else if (!scanResult.contains("joinOrgInfo") && !scanResult.contains("joinOrg")) {
                    // A platform URL gets the stored URL parameters appended after "?" and opens
                    // in a new WebViewActivity with webViewFlag 1, so the token header is sent.
                    if (StringUtils.isPlatformUrl(scanResult)) {
                        bundle.putString("webUrl", scanResult + "?" + SpUtils.getString(AppConfigKeys.URL_PARAMS))
                        AppConfig.webViewFlag = 1
                        ActivityJumper.startActivity(this, WebViewActivity::class.java, bundle)
                    } else if (StringUtils.isTicketCode(scanResult)) {
                        // The ticket check marks an upload as pending; each observer callback sets
                        // the flag back to 0.
                        AppConfig.uploading = 1
                        AppConfig.getInstance().apiService
                                .checkTicketQR(SpUtils.getString(AppConfigKeys.ORG_ID), scanResult)
                                .compose(ComposeTransformers.applySchedulers(this))
                                .subscribe(object : BaseObserver<String>(disposables) {
                                    override fun onSuccess(data: String) {
                                        AppConfig.uploading = 0
                                        // A reply like "mpmsell#200#..." is split on "#": when
                                        // part 1 is "200" the whole reply is passed to
                                        // ticketMachineFun, otherwise part 2 is shown as the
                                        // dialog message.
                                        if (!StringUtils.isEmpty(data) && data.startsWith("mpmsell")) {
                                            val splits = data.split("#")
                                            if (splits[1] == "200") {
                                                val url = "ticketMachineFun(\"$data\")"
                                                webView.evaluateJavascript(url) { }
                                            } else {
                                                val alertDialog = AlertDialog.Builder(this@WebViewActivity)
                                                        .setTitle(R.string.warm_prompt)
                                                        .setMessage(splits[2].toString())
                                                        .setPositiveButton(R.string.iknow, null)
                                                        .setCancelable(false)
                                                        .create()
                                                alertDialog.show()
                                            }
                                        } else {
                                            // A reply not starting with "mpmsell" is treated as a
                                            // link and opened in token mode with the stored URL
                                            // parameters appended.
                                            bundle.putString("webUrl", data + "?" + SpUtils.getString(AppConfigKeys.URL_PARAMS))
                                            AppConfig.webViewFlag = 1//设置token方式
                                            ActivityJumper.startActivity(this@WebViewActivity, WebViewActivity::class.java, bundle)
                                        }
                                    }

                                    override fun onError(e: Throwable) {
                                        AppConfig.uploading = 0
                                        ToastUtils.showLong(AppConfigKeys.ERROR_MESSAGE)
                                    }

                                    override fun onErrorMessage(errorMsg: String?) {
                                        AppConfig.uploading = 0
                                        if (errorMsg != null) {
                                            ToastUtils.showLong(AppConfigKeys.ERROR_MESSAGE)
                                        }
                                    }

                                    override fun showError(reason: BaseObserver.ExceptionReason?) {
                                        AppConfig.uploading = 0
                                        ToastUtils.showLong(AppConfigKeys.ERROR_MESSAGE)
                                    }
                                })
                    } else {
                        // Any other scan result is normalised by StringUtils and opened in token
                        // mode without the stored URL parameters.
                        bundle.putString("webUrl", StringUtils.normalizeUrl(scanResult))
                        AppConfig.webViewFlag = 1//设置token方式
                        ActivityJumper.startActivity(this, WebViewActivity::class.java, bundle)
                    }
                } else {
                    // JSONObject.quote makes the scan text a valid JavaScript string literal, so
                    // the scan abc becomes QRJoinOrg("abc") even when it contains quotes.
                    val url = "QRJoinOrg(" + JSONObject.quote(scanResult) + ")"
                    webView.evaluateJavascript(url) { }
                }
            }
        }
        // Runs only after a face upload left a result; faceCallback "f" with result {...}
        // evaluates f([{...}]).
        if (777 == requestCode && AppConfig.faceUploadResult != "") {
            val callback = """${AppConfig.faceCallback}([${AppConfig.faceUploadResult}])""".trimIndent()
            webView!!.evaluateJavascript(callback) { }
        }
    }

    /**
     * Releases the web view, the timers and the event subscription before the base class tears
     * down.
     */
    protected override fun onDestroy() {
        if (webView != null) {
            (webView.getParent() as ViewGroup).removeView(webView)
            // The web view is detached from its parent before its children are removed and it is
            // destroyed.
            webView.removeAllViews()
            webView.destroy()
        }
        // Each timer is cancelled and nulled so a callback cannot fire on views of a destroyed
        // activity.
        if (backPressTimer != null) {
            backPressTimer!!.cancel()
            backPressTimer = null
        }
        if (pointTimer != null) {
            pointTimer!!.cancel()
            pointTimer = null
        }
        if (retryTimer != null) {
            retryTimer!!.cancel()
            retryTimer = null
        }
        // Pairs with the registration at the start of initView.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs once the engine created in initData has started; nothing happens if start-up failed.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // 设置使用中国语言
            val result = tts!!.setLanguage(Locale.CHINESE)
            // When Chinese is reported missing or unsupported only a log line is written; when
            // Chinese is accepted the next call sets Locale.US, so the engine ends on US English.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) { // 如果丢失或不支持
                Log.i("文本转语音", "没成功")
            } else {
                //设置使用英语
                tts!!.setLanguage(Locale.US)
            }
        }
    }

    /**
     * The hardware back key steps back through page history first; unlike the back icon, it does
     * not restore previousRgb when the activity finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 如果Webivew能够后退，就后退到上一层
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()  //返回上一页面
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // 定位获得位置信息
    override fun onLocationChanged(location: AMapLocation?) {
        // A null fix is ignored; errorCode 0 means success, anything else gives a toast and logs
        // errorInfo.
        if (location != null) {
            if (location.errorCode == 0) {
                val locationModel = LocationModel()
                locationModel.locationName = location.address
                locationModel.latitude = location.latitude
                locationModel.longitude = location.longitude
                val locationString = JsonUtils.toJson(locationModel)
                val testString = "$locationCallback($locationString)"
                webView!!.evaluateJavascript(testString) { }
            } else {
                ToastUtils.showLong("定位失败！")
                Log.e("高德定位", location.errorInfo)
            }
        }
    }

    /**
     * 处理页面跳转事件，
     *
     * @return void
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPageChange(pageChange: PageChangeEvent) {
        val message = "我进入下一个页面了，倒计时结束。。。, Title = " + pageChange.title
        throw NullPointerException()
    }

    /**
     * Every return to this page refreshes the home page through script and, when asked, runs the
     * one-shot AppConfig.lastViewJs.
     */
    override fun onResume() {
        super.onResume()
        refreshHomePage()
        // lastViewFlag is cleared after use, so the script runs on a single resume only.
        if (AppConfig.lastViewFlag == 1) {
            webView.evaluateJavascript(AppConfig.lastViewJs) { }
            AppConfig.lastViewFlag = 0
        }
    }

    //重新获取数据
    fun refreshLocation() {
        // The first call builds and starts the client; later calls stop and restart it to ask for
        // a fresh fix.
        if (locationClient == null) {
            initLocation()
        } else {
            locationClient!!.stopLocation()
            locationClient!!.startLocation()
        }
    }

    /**
     * 初始化高德地图相关信息
     */
    fun initLocation() {
        // The map SDK is set up before the client is built, since the client constructor comes
        // right after.
        AppInitializer.initMapSdk(this)
        // A failure while building the client is only printed; the next line still dereferences
        // the field.
        try {
            locationClient = AMapLocationClient(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        locationClient!!.setLocationListener(this)
        mLocationOption = AMapLocationClientOption()
        mLocationOption!!.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // Options: high accuracy, the latest single fix, a 1000 ms interval and an address, so
        // location.address is filled for onLocationChanged.
        mLocationOption!!.setOnceLocationLatest(true)
        mLocationOption!!.setInterval(1000)
        mLocationOption!!.setNeedAddress(true)
        mLocationOption!!.setMockEnable(true)//设置为true，表示开启模拟定位功能
        if (locationClient != null) {
            locationClient!!.setLocationOption(mLocationOption)
            // Stopping before starting makes a restart begin from a clean state.
            locationClient!!.stopLocation()//先停止定位
            locationClient!!.startLocation()// 启动定位
        }
    }

    /*
    * 压缩并上传图片，
    * lang 语言
    * filePath 图片路径
    * */
    fun lunban(lang: String, filePath: String?) {
        val filePaths = arrayOf<String?>(null)
        val files = ArrayList<File>()
        // Compresses the picked image with Luban and uploads the result; the page learns of
        // success through AppConfig.pickCallback.
        val builder = Luban.with(this@WebViewActivity)
        builder.load(filePath)
        // Luban leaves images under 100 KB uncompressed.
        builder.ignoreBy(100)
        builder.setCompressListener(object : OnCompressListener {
            override fun onStart() {
                // The upload bar shows as soon as compression starts and is hidden by the upload
                // callbacks.
                uploadProgressBar.visibility = View.VISIBLE
            }

            override fun onSuccess(file: File) {
                // The compressed file is sent as the multipart part "multipartFile" to
                // AppConfig.uploadImgUrl.
                if (NetworkUtils.isConnected()) {
                    val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
                    val body = MultipartBody.Part.createFormData("multipartFile", file.name, requestFile)
                    var scope = CompositeDisposable()
                    AppConfig.uploading = 1
                    // The org, app and member ids are read from preferences inside concatMap, when
                    // the chain runs rather than when the file is ready.
                    Observable.just(object : HashMap<String, String>() {})
                            .concatMap { bannerParams ->
                                bannerParams.put("orgId", SpUtils.getString("orgId"))
                                bannerParams.put("appCode", SpUtils.getString("appCode"))
                                bannerParams.put("memberId", SpUtils.getString("memberId"))
                                AppConfig.getInstance().apiService
                                        .uploadFile(lang, AppConfig.uploadImgUrl, body, bannerParams)
                            }
                            .compose(ComposeTransformers.applySchedulers(this@WebViewActivity))
                            .subscribe(object : BaseObserver<BaseModels<PictureModel>>(scope) {
                                override fun onComplete() {
                                    // The bar is hidden, the three stored ids cleared and the
                                    // scope disposed only when PhotoSelectActivity reports the
                                    // upload status "成功"; the pending flag is cleared in every
                                    // case.
                                    if (PhotoSelectActivity.photoselect.uploadStatus == "成功") {
                                        uploadProgressBar.visibility = View.GONE
                                        ToastUtils.showShort("上传成功")
                                        SpUtils.put("orgId", "")
                                        SpUtils.put("appCode", "")
                                        SpUtils.put("memberId", "")
                                        scope.dispose()
                                    }
                                    AppConfig.uploading = 0
                                }

                                override fun onSuccess(data: BaseModels<PictureModel>) {
                                    // Only code 200 hands the result to the page; any other code
                                    // shows the code and message instead.
                                    if (data.code == 200) {
                                        val pictureModel = data.datas
                                        // The page gets a one-element JSON array, e.g.
                                        // pickCallback "f" gives
                                        // f([{"ossKey":"…","ossUrl":"…","id":"…"}]).
                                        val strData = """{"ossKey":"${pictureModel?.ossKey}","ossUrl":"${pictureModel?.ossUrl}","id":"${pictureModel?.id}"}"""
                                        val callback = """${AppConfig.pickCallback}([$strData])""".trimIndent()
                                        webView!!.evaluateJavascript(callback) { }
                                        // Both values are cleared after delivery so a later upload
                                        // does not reuse the old callback.
                                        AppConfig.uploadParam = ""
                                        AppConfig.pickCallback = ""

                                    } else {
                                        ToastUtils.showShort("错误码：" + data.code + data.message)
                                    }
                                    uploadProgressBar.visibility = View.GONE
                                }

                                override fun onErrorMessage(errorMsg: String?) {
                                    // A non-empty error message gives the network text when
                                    // offline and the server text when online; an empty or null
                                    // message gives the network text or a generic upload failure.
                                    if ("" != errorMsg && null != errorMsg) {
                                        if (!NetworkUtils.isConnected()) {
                                            ToastUtils.showShort("网路状况太差，请检查网络后重试\n上传失败")
                                        } else {
                                            ToastUtils.showShort("请求失败，服务器响应异常")
                                        }
                                    } else if (!NetworkUtils.isConnected()) {
                                        ToastUtils.showShort("网路状况太差，请检查网络后重试\n上传失败")
                                    } else {
                                        ToastUtils.showShort("图片上传失败")
                                    }
                                    uploadProgressBar.visibility = View.GONE
                                    AppConfig.uploading = 0
                                }
                            })
                } else {
                    uploadProgressBar.visibility = View.GONE
                    ToastUtils.showShort("网路状况太差，请检查网络后重试\n上传失败")
                }
            }

            override fun onError(e: Throwable) {
            }
        })
        builder.launch()
    }

    //分享列表信息
    fun showShareDialogLegacy(link: String?, title: String?, desc: String?, img: String?, shareCallback: String?){
        // Builds the older share sheet; a null description marks the minimal form, which cannot be
        // cancelled and offers only entries 0 and 2.
        val cameraView = LayoutInflater.from(this@WebViewActivity).inflate(R.layout.gl_share, null)
        // The theme is chosen only when the dialog does not exist yet, so a later call with a
        // different desc keeps the first theme.
        if (shareDialog == null) {
            shareDialog = if (desc == null) {
                Dialog(this, R.style.DialogTheme0)
            } else {
                Dialog(this, R.style.DialogTheme)
            }
        }
        // A sheet already on screen makes further calls return at once.
        if (shareDialog!!.isShowing) return
        shareDialog!!.setContentView(cameraView)
        // A null desc makes the sheet non-cancellable, leaving the cancel button or an item tap as
        // the only way out.
        if (desc == null) shareDialog!!.setCancelable(false)
        shareGridView = cameraView.findViewById<View>(R.id.share_gride) as GridView
        val shareCancelCamera = cameraView.findViewById<View>(R.id.share_cancel) as TextView
        shareItems.clear()
        for (i in shareIcons.indices) {
            val shareDrawableId = resources.getIdentifier(shareIcons[i], "drawable", packageName)
            val drawable2 = resources.getDrawable(shareDrawableId)
            drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
            val item = RightItemModel(shareTitle[i], drawable2)
            // With a null desc only entries 0 and 2 are kept; otherwise all four appear in list
            // order.
            if (desc == null) {
                //0：区别是QQ好友和微信好友
                if (i == 0 || i == 2) {
                    shareItems.add(item)
                }
            } else {
                shareItems.add(item)
            }
        }
        shareAdapter = ShareItemAdapter(this@WebViewActivity, shareItems)
        shareGridView!!.adapter = shareAdapter
        //取消
        shareCancelCamera.setOnClickListener {
            // Cancel tells the page with shareCallback("true") before closing the sheet.
            webView.evaluateJavascript("$shareCallback(\"true\")") { }
            shareDialog!!.dismiss()
        }
        // Item taps go to ShareItemClickListener with all share fields; the list passed in is the
        // filtered one, so positions follow shareItems.
        shareGridView!!.onItemClickListener = ShareItemClickListener(this, title, desc, link, img, shareCallback)
        val window = shareDialog!!.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = lp
            shareDialog!!.show()
        }
    }

    //语音播报文字
    fun speakText(promt: String?, text: String?) {
        // "male" selects pitch 0.01 and anything else 0.1, replacing the 1.0 set in initData.
        if (promt == "male") {
            tts!!.setPitch(0.01f)
        } else {
            tts!!.setPitch(0.1f)
        }
        // QUEUE_FLUSH drops anything still queued, so a new call interrupts speech already in
        // progress.
        tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utterance")
        // The listener is set after the first speak and each call installs a fresh one with a zero
        // count; onDone speaks again while the count is below 2, so the text plays three times.
        tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            private var repeatCount = 0
            override fun onDone(utteranceId:String) {
                Log.i("", utteranceId)
                if (repeatCount < 2) {
                    tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utterance")
                    repeatCount++
                }
            }

            override fun onError(utteranceId:String) {
                Log.i("", utteranceId)
            }

            override fun onStart(utteranceId:String) {
                Log.i("", utteranceId)
            }
        })
    }

    /*
    * 上报任务完成记录
    * webModel 页面跳转模型
    * */
    private fun submitTaskCharge(webModel:WebModel){
        // Reports one completion (completeValue "1") for the model's business id and, on success,
        // chains into receiveAward.
        val orgId = SpUtils.getString(AppConfigKeys.ORG_ID)
        val memberId = SpUtils.getString(AppConfigKeys.MEMBER_ID)
        val userId = SpUtils.getString(AppConfigKeys.USER_ID)
        val action = AppConfig.baseUrl
        val current = System.currentTimeMillis()
        val date = Date(current)
        // The endpoint is built from AppConfig.baseUrl, so the call uses whatever base URL is
        // current.
        val url = action + "/taskmanagement/api/systemtasklog/charge"
        AppConfig.uploading = 1
        // Sent as JSON with businessId, the formatted current date, the stored ids and
        // assessmentIndexCode.
        val toJson = JsonUtils.toJson(mapOf(
                "businessId" to webModel.params.businessId,
                "recordDate" to DateFormatter.format(date),
                "orgId" to orgId,
                "memberId" to memberId,
                "userId" to userId,
                "assessmentIndexCode" to webModel.params.assessmentIndexCode,
                "completeValue" to "1"
        ))
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson)
        AppConfig.getInstance()
                .apiService
                .postCharge(AppConfig.lang, url, requestBody)
                .compose(ComposeTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(disposables){
                    override fun onError(e:Throwable) {
                        AppConfig.uploading = 0
                        ToastUtils.showLong(e.localizedMessage)
                    }

                    override fun onSuccess(baseModels:BaseModels<Any>) {
                        // Only code 200 moves on to the award at attempt 0, leaving the pending
                        // flag set for that request; other codes clear the flag and show the
                        // message.
                        if (200 == baseModels.code) {
                            receiveAward(webModel, 0)
                        } else {
                            AppConfig.uploading = 0
                            ToastUtils.showLong(baseModels.message)
                        }
                    }

                    override fun onErrorMessage(error:String?) {
                        AppConfig.uploading = 0
                    }

                    override fun showError(reason: BaseObserver.ExceptionReason?) {
                        AppConfig.uploading = 0
                        ToastUtils.showLong(reason.toString())
                    }
                })
    }

    /*
   * 领取任务奖励
   * */
    private fun receiveAward(webModel:WebModel, flag:Int) {
        // flag counts attempts: 0 posts directly, 1 hands the request to a retry timer, and
        // anything above 1 hides the bar and stops.
        if (flag > 1) {//超过重试次数停止
            uploadProgressBar.visibility = View.GONE
            return
        }
        uploadProgressBar.visibility = View.VISIBLE
        val action = AppConfig.baseUrl
        val orgId = SpUtils.getString(AppConfigKeys.ORG_ID)
        val memberId = SpUtils.getString(AppConfigKeys.MEMBER_ID)
        val url = action + "/taskmanagement/api/systemtask/receiveAward"
        val awardToJson = JsonUtils.toJson(mapOf(
                "systemTaskId" to webModel.params.businessId,
                "orgId" to orgId,
                "memberId" to memberId
        ))
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), awardToJson)
        // Attempt 1 starts a 2000 ms AwardCountDownTimer with the same URL and body, once only,
        // since an existing retryTimer blocks a second one.
        if (1 == flag) {
            if (retryTimer == null) {
                val timer = AwardCountDownTimer(this@WebViewActivity, url, requestBody, webModel, 2000, 2000).start()
                retryTimer = timer
            }
            return
        }
        AppConfig.uploading = 1
        AppConfig.getInstance()
                .apiService
                .postAward(AppConfig.lang, url, requestBody)
                .compose(ComposeTransformers.applySchedulers(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(disposables) {
                    override fun onSuccess(awardData:BaseModels<Any>) {
                        AppConfig.uploading = 0
                        // A non-200 reply retries with flag + 1, so the second failure leads to
                        // the timer path.
                        if (200 == awardData.code) {
                            uploadProgressBar.visibility = View.GONE
                            val asyncCallback:String
                            val stack = ActivityStack.getInstance().stack
                            val size2 = stack.size
                            // The previous activity on ActivityStack, the second from the top, is
                            // told of the award when it is a WebViewActivity or a HomeActivity;
                            // callback "done" with business id "7" runs done('7').
                            if (size2 > 1) {
                                val activity = stack[stack.size - 2]
                                asyncCallback = webModel.callback + "('" + webModel.params.businessId + "')"
                                if (activity is WebViewActivity) {
                                    activity.webView.evaluateJavascript(asyncCallback) { }
                                } else if (activity is HomeActivity) {
                                    activity.webView.evaluateJavascript(asyncCallback) { }
                                }
                            }
                            // The toast shows params.completeValue as the points earned.
                            showPointsToast(webModel.params.completeValue)
                        } else {
                            receiveAward(webModel, flag + 1)
                        }
                    }
                    override fun onErrorMessage(error:String?) {
                        uploadProgressBar.visibility = View.GONE
                        AppConfig.uploading = 0
                    }
                })
    }

    /**
     * Clears the button text, then uses the drawable named by imageBtn in lower case when it
     * exists; with no imageBtn it shows params.text, and empty text leaves the label blank.
     */
    fun setImageRightButton(params: WebModel.ParamsBean) {
        btn_image_right.setText("")
        if (!StringUtils.isEmpty(params.imageBtn)) {
            val id = resources.getIdentifier(params.imageBtn.toLowerCase(), "drawable", packageName)
            if (id != 0) {
                val drawable1 = resources.getDrawable(id, theme)
                btn_image_right.background = drawable1
            }
        } else if (!StringUtils.isEmpty(params.text)) btn_image_right.text = params.text
        else btn_image_right.text = ""
    }

    //分享
    fun showShareDialog(url: String?, jsMethod: String?, imageUrl: String?, shareTitle: String?,
                        shareDesc: String?, appId: String?, locationClickId: String?) {
        // Builds the newer share sheet, which shows only shareIcons index 2, so the grid has one
        // item at position 0.
        val cameraView = LayoutInflater.from(this@WebViewActivity).inflate(R.layout.gl_share, null)
        // Shares the dialog field with showShareDialogLegacy, so DialogTheme1 applies only when
        // this sheet is the first to create it.
        if (shareDialog == null) {
            shareDialog = Dialog(this, R.style.DialogTheme1)
        }
        if (shareDialog!!.isShowing) return
        shareDialog!!.setContentView(cameraView)
        // A null imageUrl makes the sheet non-cancellable.
        if (imageUrl == null) shareDialog!!.setCancelable(false)
        shareGridView = cameraView.findViewById<View>(R.id.share_gride) as GridView
        val shareCancelCamera = cameraView.findViewById<View>(R.id.share_cancel) as TextView
        shareItems.clear()
        for (i in shareIcons.indices) {
            val shareDrawableId = resources.getIdentifier(shareIcons[i], "drawable", packageName)
            val drawable2 = resources.getDrawable(shareDrawableId)
            drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
            val item = RightItemModel(this.shareTitle[i], drawable2)
            // Only index 2 is kept, making it position 0 in the grid and the target of the click
            // handler below.
            if (i == 2) {
                shareItems.add(item)
            }
        }
        shareAdapter = ShareItemAdapter(this@WebViewActivity, shareItems)
        shareGridView!!.adapter = shareAdapter
        //取消
        shareCancelCamera.setOnClickListener {
            webView.evaluateJavascript("$locationClickId(\"true\")") { }
            shareDialog!!.dismiss()

        }
        shareGridView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 hands the link, image, title, description, appId and jsMethod to
                // WeChatShareUtils.share.
                when (position){
                    0 -> WeChatShareUtils.share(this@WebViewActivity, "YOUR_WECHAT_APP_ID", imageUrl, url, jsMethod,
                            shareTitle, shareDesc, appId)

                }
                // After any tap the page gets locationClickId("true") and the sheet closes,
                // whether or not the share started.
                webView.evaluateJavascript("$locationClickId(\"true\")") { }//JS回调
                shareDialog!!.dismiss()
            }
        }
        val window = shareDialog!!.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = lp
            shareDialog!!.show()
        }
    }

    /**
     * Gives outside classes that hold an activity instance access to the private task-charge and
     * points-toast methods.
     */
    companion object {
        fun submitTaskChargeFor(activity: WebViewActivity, webModel: WebModel) = activity.submitTaskCharge(webModel)

        fun showPointsToastFor(activity: WebViewActivity, points: Int) = activity.showPointsToast(points)
    }

    // The bridge's share funcs: systemShare, shareMiniProgram and shareMiniProgramLinks
    fun showShareDialog(title: String?, desc: String?, url: String?, icon: String?, callback: String?, webView: X5WebView) =
            showShareDialogLegacy(url, title, desc, icon, callback)

    /**
     * Maps the bridge's arguments onto the seven-argument showShareDialog: path becomes jsMethod,
     * icon imageUrl, userName appId and callback locationClickId; the webView argument is not
     * passed on.
     */
    fun showWeChatShareDialog(title: String?, desc: String?, url: String?, icon: String?, userName: String?, path: String?,
                              callback: String?, webView: X5WebView) = showShareDialog(url, path, icon, title, desc, userName, callback)

    /**
     * Forwards every argument unchanged to showWeChatShareDialog, so both produce the same sheet.
     */
    fun showExtendedShareDialog(title: String?, desc: String?, url: String?, icon: String?, userName: String?, path: String?,
                                callback: String?, webView: X5WebView) = showWeChatShareDialog(title, desc, url, icon, userName, path, callback, webView)

    /**
     * faceupload takes its context and progress bar as arguments, so it can be called without a
     * WebViewActivity instance.
     */
    class Static {
        companion object {
            /**
             * Uploads a face image as the multipart part "multipartFile" when online, marking the
             * upload as pending; offline it hides the bar and shows the network toast.
             */
            fun faceupload(lang:String, file:File, context:Activity, uploadProgressBar:ProgressBar){
                if (NetworkUtils.isConnected()) {
                    val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
                    val body = MultipartBody.Part.createFormData("multipartFile", file.name, requestFile)
                    var scope = CompositeDisposable()
                    AppConfig.uploading = 1
                    // The request parameters come from FaceUploadParams and FaceUploadFunction,
                    // and the result goes to FaceUploadObserver with the same scope passed both
                    // directly and wrapped in an AtomicReference.
                    Observable.just(FaceUploadParams())
                            .concatMap(FaceUploadFunction(lang, body))
                            .compose(ComposeTransformers.applySchedulers(context))
                            .subscribe(FaceUploadObserver(context, uploadProgressBar, java.util.concurrent.atomic.AtomicReference(scope), scope))
                } else {
                    uploadProgressBar.visibility = View.GONE
                    ToastUtils.showShort("网路状况太差，请检查网络后重试\n上传失败")
                }
            }
        }
    }

}
