/*
 * Runs the app's main screen, a three-page ViewPager (MessageFragment, HomeFragment, MineFragment
 * at indices 0 to 2) kept in step with a BottomNavigationView whose first item carries an unread
 * badge. initData builds the pager, registers for sticky EventBus events and a network broadcast
 * receiver, and onDestroy releases both. Tab selections, onResume and String events refresh the
 * fragment of the checked tab. Scan results come back through onActivityResult and are sent to QR
 * login, a web view script or WebViewActivity, while the share dialogs report every close to a
 * page JavaScript callback. A background maintenance check on each tab selection and resume can
 * replace the whole stack with DownTimeActvity, and a language change flagged in AppConfig reloads
 * every page and applies the new locale.
 */
package com.meltatec.community.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.GridView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.broadcast.NetBroadcastReceiver
import com.meltatec.community.model.RightItemModel
import com.meltatec.community.view.X5WebView
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityJumper
import unnamed.ActivityStack
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.AppSettingsOpener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import unnamed.HomeBottomAdapter
import unnamed.HomeFragment
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request as HttpRequest
import unnamed.ImageSaveHelper
import unnamed.JsonUtils
import unnamed.LanguageUtils
import unnamed.LogUtils
import unnamed.MessageFragment
import unnamed.MessagePopManager
import unnamed.MineFragment
import unnamed.OpenAppEvent
import unnamed.PermissionRequester
import unnamed.PermissionResult
import unnamed.QqShareHelper
import unnamed.ResumeHelper
import unnamed.ShareGridAdapter
import unnamed.SpUtils
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds
import unnamed.WeChatShareUtils

/**
 * Every fragment cast in this class assumes the order set in setupViewPager (index 0
 * MessageFragment, 1 HomeFragment, 2 MineFragment), and the bottom menu items 0 to 2 use the same
 * order, so pager index and menu index are interchangeable.
 */
class HomeActivity : BaseActivity() {
    /**
     * Created and registered in registerNetReceiver and unregistered in onDestroy, so
     * registerNetReceiver must have run before the activity is destroyed; reading a lateinit
     * property before it is assigned throws.
     */
    private lateinit var netReceiver: NetBroadcastReceiver
    /**
     * Assigned in setupViewPager; getFragment and the fragments list are how every other method
     * reaches the three pages.
     */
    lateinit var bottomAdapter: HomeBottomAdapter
    /**
     * Stays 0 until the message tab is first selected; that first selection only sets it to 1, so
     * refreshHomePage runs from the second selection on, and only then subject to the 3000 ms gap.
     */
    private var messageTabClicks: Int = 0
    // 记录在"我"界面切换页面的次数
    private var mineTabClicks: Int = 0
    // 记录在"消息"界面上次点击的时间
    private var lastMessageClickTime: Long = 0
    // 记录在"主页"界面上次点击的时间
    private var lastHomeClickTime: Long = 0
    // 记录在"我的"界面上次点击的时间
    private var lastMineClickTime: Long = 0

    /**
     * Set by addBadgeView; setBadgeNumber and updateBadgeCount need addBadgeView to have run
     * first, as this is lateinit.
     */
    private lateinit var tvBadgeNumber: TextView
    /**
     * One Bundle shared by every checkMaintenance call; when maintenance is due the four time and
     * date strings are written into it and it is passed to DownTimeActvity, so later calls
     * overwrite the same keys.
     */
    private var bundle = Bundle()


    /**
     * Replaced with the grid of the newly inflated layout each time a share dialog is built.
     */
    private lateinit var shareGrid: GridView
    /**
     * Created lazily by whichever share method runs first and then reused by all three, so a
     * dialog that is showing blocks the others from opening.
     */
    var shareDialog: Dialog? = null
    private lateinit var shareAdapter: ShareGridAdapter
    /**
     * Cleared and refilled on each dialog build with only the entries that dialog offers; grid
     * click positions index this filtered list, not shareIcon.
     */
    private var shareArrayList: MutableList<RightItemModel> = ArrayList()
    /**
     * Parallel to shareText: entry i here is a drawable resource name resolved at runtime with
     * getIdentifier, and entry i there is its label.
     */
    private var shareIcon: MutableList<String> = ArrayList()
    private var shareText: MutableList<String> = ArrayList()
    /**
     * Held as a plain string; getLanguage and setLanguage below only read and write it.
     */
    var currentUrl = ""
    // the older name of currentUrl (the page's refresh identifier)
    fun getLanguage() = currentUrl
    fun setLanguage(value: String) { currentUrl = value }


    /**
     * Package names that openAnyMarket compares with the installed packages. Their order here
     * doesn't pick the market; the order in which getInstalledPackages lists packages does.
     */
    private val mimicPackages = listOf(
            "com.xiaomi.market",
            "com.huawei.appmarket",
            "com.meizu.mstore",
            "com.oppo.market",
            "com.bbk.appstore",
            "com.android.vending",
            "com.wandoujia.phoenix2",
            "com.dragon.android.pandaspace",
            "com.pp.assistant",
            "com.sogou.androidtool",
            "com.sec.android.app.samsungapps",
            "com.lenovo.leos.appstore",
            "zte.com.market",
            "com.hiapk.marketpho",
            "com.yingyonghui.market",
            "com.mappn.gfan",
            "com.hiapk.marketpho",
            "cn.goapk.market",
            "com.yulong.android.coolmart",
            "com.coolapk.market",
            "com.gionee.aora.market",
            "com.tencent.android.qqdownloader",
            "com.qihoo.appstore",
            "com.baidu.appsearch"
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun initView() {
        // Slots 0 to 4 are fixed because the share dialogs filter by index: showShareDialogOne
        // keeps only slot 2, showShareDialogTwo slots 2 and 3, and showShareDialogFull drops slot
        // 1 or slot 4.
        shareIcon.add(0, "share_qq")  //icon
        shareIcon.add(1, "share_qqz")
        shareIcon.add(2, "share_wx")
        shareIcon.add(3, "share_wxf")
        shareIcon.add(4, "share_xz")
        shareText.add(0, "QQ好友")          //字符串
        shareText.add(1, "QQ空间")  //字符串
        shareText.add(2, "微信好友")  //字符串
        shareText.add(3, "微信朋友圈")
        shareText.add(4, "保存到相册")
    }

    override fun initData() {
        AppConfig.currentPage = "home"

        // 取消 BottomNavigationView 的着色效果
        val bottomNaView = findViewById<BottomNavigationView>(ViewIds.bottomNaView)
        // A null tint list makes the bottom bar draw the icons in their own colors instead of
        // tinting them by checked state.
        bottomNaView.itemIconTintList = null

        // 设置 BottomNavigationView 的点击监听
        findViewById<BottomNavigationView>(ViewIds.bottomNaView)
                .setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
                    // Each selection first starts a background maintenance check, then moves the
                    // pager and maybe refreshes that page; returning true lets the item show as
                    // selected, and false leaves unknown ids unselected.
                    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                        checkMaintenance(bundle)
                        val currentTime = System.currentTimeMillis()
                        when (menuItem.itemId) {
                            R.id.item_home -> {
                                findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
                                // Refreshes at most once per 3000 ms: last refresh at 5000 and a
                                // tap at 10000 gives a gap of 5000, so it refreshes and stores
                                // 10000, while a tap at 11000 gives 1000 and only switches the
                                // page. The stored time starts at 0, so the first selection always
                                // refreshes.
                                if (currentTime - lastHomeClickTime > 3000) {
                                    (bottomAdapter.getFragment(1) as HomeFragment).refresh()
                                    lastHomeClickTime = currentTime
                                }
                                return true
                            }

                            R.id.item_message -> {
                                findViewById<ViewPager>(ViewIds.viewPager).currentItem = 0
                                // The first selection of this tab only switches the page; later
                                // ones refresh under the same 3000 ms gap as the home tab.
                                if (messageTabClicks == 1) {
                                    if (currentTime - lastMessageClickTime > 3000) {
                                        (bottomAdapter.getFragment(0) as MessageFragment).refreshHomePage()
                                        lastMessageClickTime = currentTime
                                    }
                                } else {
                                    messageTabClicks = 1
                                }
                                return true
                            }

                            R.id.item_mine -> {
                                findViewById<ViewPager>(ViewIds.viewPager).currentItem = 2
                                // Same first-selection rule as the message tab, with its own
                                // counter and timestamp.
                                if (mineTabClicks == 1) {
                                    if (currentTime - lastMineClickTime > 3000) {
                                        (bottomAdapter.getFragment(2) as MineFragment).refresh()
                                        lastMineClickTime = currentTime
                                    }
                                } else {
                                    mineTabClicks = 1
                                }
                                return true
                            }

                            else -> return false
                        }
                    }
                })

        // The badge goes on menu item 0, the message tab.
        addBadgeView()

        // 设置 ViewPager
        setupViewPager(findViewById(ViewIds.viewPager))
        // 粘性事件在注册时即投递，须在 bottomAdapter 创建之后
        EventBus.getDefault().register(this)
        // The receiver is created here, which is what lets onDestroy unregister it.
        registerNetReceiver()

        // 页面滑动时同步更新 BottomNavigationView 选中状态
        findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // do nothing
            }

            override fun onPageSelected(position: Int) {
                // Keeps the bottom menu in step with swipes; this works only because pager index
                // and menu index are the same for all three pages.
                bottomNaView.menu.getItem(position).isChecked = true
                currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                // do nothing
            }
        })

        // 设置 ViewPager 的缓存页面数
        findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = 3

        // 根据启动参数定位初始 Tab
        if (startTab == "1") {
            findViewById<ViewPager>(ViewIds.viewPager).currentItem = 0
        } else {
            findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
        }
    }

    private var currentTab = 1
    private val defaultTab = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 1 that carry data are handled; everything else is ignored
        // after the super call.
        if (requestCode == 1 && data != null) {
            val result = data.getStringExtra("result")
            val b1 = Bundle()
            // Branches are tested top to bottom and the first match wins, so a result containing
            // "loginType=" goes to QR login even if it also matches a later test.
            when {
                result != null && result.contains("loginType=") -> {
                    // 扫码登录
                    val intent = Intent(this, QRLoginActivity::class.java).apply {
                        putExtra(AppConfigKeys.QR_RESULT, result)
                    }
                    startActivity(intent)
                }
                result != null && result.contains("appGetNewQRUrl") -> {
                    // 从新扫码刷新页面跳转过来的
                    val sureRefreshQRDataInfo = data.getStringExtra("callBack") + "(" + JSONObject.quote(result) + ")"
                    findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(sureRefreshQRDataInfo, IgnoreScriptResult)
                }
                result != null && (result.contains("joinOrgInfo") || result.contains("joinOrg")) -> {
                    // 加入组织
                    val joinInfo = "QRJoinOrg(" + JSONObject.quote(result) + ")"
                    findViewById<X5WebView>(ViewIds.webView).evaluateJavascript(joinInfo, IgnoreScriptResult)
                }
                StringUtils.isPlatformUrl(result) || StringUtils.isPlatformHost(result) -> {
                    // 拼接参数后打开 WebView
                    SpUtils.getString(AppConfigKeys.URL_PARAMS)
                    b1.putString("webUrl", result + "?" + SpUtils.getString(AppConfigKeys.URL_PARAMS))
                    AppConfig.webViewFlag = 1
                    ActivityJumper.startActivity(this, WebViewActivity::class.java, b1)
                }
                result != null && result.startsWith("scan:") -> {
                    // 扫码并加载地址
                    val realUrl = result.substring("scan:".length)
                    // Takes the web view from the home page's cached views, not from this
                    // activity's layout, so it needs the home page's view to exist.
                    val mwebView = (bottomAdapter.getFragment(1) as HomeFragment).findCachedViewById(ViewIds.webView)
                    (mwebView as X5WebView).evaluateJavascript("scanCodeFun(" + JSONObject.quote(realUrl) + ")", IgnoreScriptResult)
                }
                else -> {
                    // 默认打开 WebView
                    b1.putString("webUrl", StringUtils.normalizeUrl(result))
                    AppConfig.webViewFlag = 1
                    ActivityJumper.startActivity(this, WebViewActivity::class.java, b1)
                }
            }
        }
    }


    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置软键盘模式
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // Handler() binds to the looper of the calling thread, here the main thread, so
        // fetchMessages runs on it 2000 ms after creation.
        Handler().postDelayed({
            MessagePopManager().fetchMessages(this@HomeActivity)
        }, 2000)
    }

    override fun onResume() {
        super.onResume()
        // Starts the same background maintenance check as a tab selection, so every return to this
        // screen checks again.
        checkMaintenance(bundle)

        ResumeHelper.instance.onResume(this)

        // 更新 BottomNavigationView 的标题
        updateNavTitles()

        // 根据当前选中的 Tab 刷新页面
        val bottomNaView = findViewById<BottomNavigationView>(ViewIds.bottomNaView)
        // Only the first checked item matches, so exactly one page is refreshed per resume.
        when {
            bottomNaView.menu.getItem(0).isChecked -> {
                (bottomAdapter.getFragment(0) as MessageFragment).refreshHomePage()
            }
            bottomNaView.menu.getItem(1).isChecked -> {
                (bottomAdapter.getFragment(1) as HomeFragment).refresh()
            }
            bottomNaView.menu.getItem(2).isChecked -> {
                (bottomAdapter.getFragment(2) as MineFragment).refresh()
            }
        }

        // 切换语言后刷新页面
        applyLanguageSetting()
    }

    /**
     * Activity銷毀後回調
     */
    override fun onDestroy() {
        super.onDestroy()
        // The isRegistered guard keeps unregister from being called when registration never
        // happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unregisterReceiver(netReceiver)// 取消注册

    }

    /**
     * 拦截返回键，回到桌面而不退出APP
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back opens the launcher home screen instead of finishing, so this activity stays in the
        // back stack; returning true consumes the key so super never handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val i = Intent(Intent.ACTION_MAIN)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            i.addCategory(Intent.CATEGORY_HOME)
            startActivity(i)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 通知页面刷新
     *
     * @param mathJs 要执行的脚本
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setRefreshMessage(mathJs: String) {
        // EventBus delivers events by parameter type, so every String posted reaches both this
        // method and setbundle. Being sticky, the last String posted before registration is
        // delivered as soon as initData registers, which is why bottomAdapter must already exist.
        if (bottomAdapter.fragments != null) {
            if (bottomAdapter.fragments.size > 0) {
                //告知消息页面重新加载H5页面
                val mwebView = bottomAdapter.fragments[0] as MessageFragment
                mwebView.runScript(mathJs)

            }
        }
    }

    /**
     * 设置当前选中的Bundle
     *
     * @param bundle  Bundle
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setbundle(bundle: String) {
        // An empty string is ignored; any other value refreshes only the checked page, following
        // the same choice as onResume.
        val message = bundle
        if (message != "") {
            if (findViewById<BottomNavigationView>(ViewIds.bottomNaView).menu.getItem(0).isChecked) {
                //告知消息页面重新加载H5页面
                val mwebView = bottomAdapter.getFragment(0) as MessageFragment
                mwebView.refreshHomePage()

            } else if (findViewById<BottomNavigationView>(ViewIds.bottomNaView).menu.getItem(1).isChecked) {
                //告知主页重新加载H5页面
                val mwebView = bottomAdapter.getFragment(1) as HomeFragment
                mwebView.refresh()

            } else if (findViewById<BottomNavigationView>(ViewIds.bottomNaView).menu.getItem(2).isChecked) {
                //告知我的页面重新加载H5页面
                val mwebView = bottomAdapter.getFragment(2) as MineFragment
                mwebView.refresh()

            }
        }

    }

    // 检查应用是否已安装
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        // Null or empty names return false without asking the package manager.
        val checkApp = !TextUtils.isEmpty(packageName)
        var isInstalled = false
        if (checkApp) {
            try {
                // GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their
                // data. A missing package throws NameNotFoundException, which is printed and
                // leaves the result false.
                context.packageManager.getApplicationInfo(packageName!!, PackageManager.GET_UNINSTALLED_PACKAGES)
                isInstalled = true
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return isInstalled
    }

    /**
     * 强制使用指定的市场包名去打开详情
     */
    fun openAnyMarket(context: Context, packageName: String) {
        // Opens the details page in at most one market. The first installed package that appears
        // in mimicPackages is used and the labeled break ends both loops; if none matches, nothing
        // opens.
        val pm = context.packageManager
        val packs: List<PackageInfo>? = pm.getInstalledPackages(0)
        val inMarketPkgList = ArrayList<String>()
        if (packs != null) {
            packs@ for (packageInfo in packs) {
                val pName = packageInfo.packageName
                for (marketPkg in mimicPackages) {
                    if (pName == marketPkg) {
                        openMarketDetail(packageName, marketPkg)
                        break@packs  // 找到匹配就只打开这一个市场
                    }
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun ThirdSelect(third: OpenAppEvent) {
        // Whether the app is installed is checked by the package name stored in AppConfig, while
        // the URL comes from the event.
        val ispname = AppConfig.thirdPartyPackage
        if (isPackageInstalled(this@HomeActivity, ispname)) {
            //已安装则直接打开
            val intent = Intent()
            intent.data = Uri.parse(third.url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // With the package found, the event URL is handed to the system as intent data in a
            // new task.
            startActivity(intent)
        } else {
            //如果没安装使用模拟方法openMarketDetail指定的市场
            openAnyMarket(this@HomeActivity, AppConfig.thirdPartyPackage)
        }
        // Cleared in both branches so a later event isn't handled with a stale package name.
        AppConfig.thirdPartyPackage = ""
    }

    /**
     * 在指定的应用市场中打开应用详情页
     *
     * @param appPkg    要下载的app的包名
     * @param marketPkg 应用市场的包名
     */
    fun openMarketDetail(appPkg: String, marketPkg: String?) {
        try {
            // An empty package name returns without starting anything.
            if (TextUtils.isEmpty(appPkg)) return

            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                // setPackage limits resolution to that market app; with no market given, any app
                // that handles the URI may answer.
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            // Failures, such as no activity handling the intent, are printed and swallowed.
            e.printStackTrace()
        }
    }

    private var scaleFactor = 1f
    private val delayMillis = 500L
    private val dimRatio = 0.7f
    private val alphaValue = 1f

    fun showShareDialogOne(from: String?, text: String?, imgurl: String?, id: String?, url: String?, summary: String?, mCallBack: String?, webView: X5WebView) {
        val diogview = LayoutInflater.from(this).inflate(R.layout.gl_share, null)  //加载布局
        // The dialog is created only once and kept, so later calls reuse its theme and window.
        if (shareDialog == null) {
            shareDialog = Dialog(this, R.style.DialogTheme1)
        }
        // A second call while the dialog is open returns before anything changes, and its callback
        // is never called.
        if (shareDialog!!.isShowing) {
            return
        }
        shareDialog!!.setContentView(diogview)//自定义布局应该在这里添加，要在dialog.show()的前面
        // Without an image URL the dialog can't be closed by back or an outside tap, leaving the
        // cancel button or a grid item as the only exits, and both call the callback.
        if (imgurl == null) shareDialog!!.setCancelable(false)

        shareGrid = diogview.findViewById(R.id.share_gride)
        val shareCancel = diogview.findViewById<TextView>(R.id.share_cancel)

        shareArrayList.clear()
        for (i in shareIcon.indices) {
            val ResID: Int = resources.getIdentifier(shareIcon[i], "drawable", packageName)
            val drawable = resources.getDrawable(ResID)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val item = RightItemModel(shareText[i], drawable)
            // Only slot 2 is kept, so the grid has a single item, 微信好友, at position 0.
            if (i == 2) {
                shareArrayList.add(item)
            }
        }

        shareAdapter = ShareGridAdapter(this, shareArrayList)
        shareGrid.adapter = shareAdapter

        shareCancel.setOnClickListener {
            webView.evaluateJavascript("$mCallBack(\"true\")", IgnoreScriptResult)
            shareDialog!!.dismiss()
        }
        // position indexes the filtered list; with one item only position 0 exists.
        shareGrid.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    //微信好友分享
                    WeChatShareUtils.shareWithSummary(this, "YOUR_WECHAT_APP_ID", imgurl, from, text, id, url, summary)
                }
            }
            // Runs after any item click, so the page always receives "true" and the dialog closes.
            webView.evaluateJavascript("$mCallBack(\"true\")", IgnoreScriptResult)
            shareDialog!!.dismiss()
        }

        val window = shareDialog!!.window
        if (window != null) {
            val decorView = window.decorView
            // Zeroing the decor padding, with the full width and bottom gravity below, makes the
            // dialog a full-width sheet anchored to the bottom of the screen.
            decorView.setPadding(0, 0, 0, 0)
            //获取窗口参数
            val attr = window.attributes
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.gravity = Gravity.BOTTOM
            //动画
            window.setWindowAnimations(R.style.main_menu_animStyle)
            //设置窗口参数
            window.attributes = attr

            // show is called only when the dialog has a window; otherwise the dialog is never
            // shown.
            shareDialog!!.show()

        }

    }

    fun showShareDialogTwo(from: String?, text: String?, imgurl: String?, id: String?, url: String?, summary: String?, mCallBack: String?, webView: X5WebView) {
        val diogview = LayoutInflater.from(this).inflate(R.layout.gl_share, null)  //加载布局
        if (shareDialog == null) {
            shareDialog = Dialog(this, R.style.DialogTheme1)
        }
        if (shareDialog!!.isShowing) {
            return
        }
        shareDialog!!.setContentView(diogview)//自定义布局应该在这里添加，要在dialog.show()的前面
        if (imgurl == null) shareDialog!!.setCancelable(false)

        shareGrid = diogview.findViewById(R.id.share_gride)
        val shareCancel = diogview.findViewById<TextView>(R.id.share_cancel)

        // Rebuilt on each call because the same list backs all three dialogs.
        shareArrayList.clear()
        for (i in shareIcon.indices) {
            val ResID: Int = resources.getIdentifier(shareIcon[i], "drawable", packageName)
            val drawable = resources.getDrawable(ResID)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val item = RightItemModel(shareText[i], drawable)
            if (i == 2) {
                shareArrayList.add(item)
            }
            // Slots 2 and 3 give positions 0 (微信好友) and 1 (微信朋友圈).
            if (i == 3) {
                shareArrayList.add(item)
            }
        }
        shareAdapter = ShareGridAdapter(this, shareArrayList)
        shareGrid.adapter = shareAdapter

        shareCancel.setOnClickListener {
            webView.evaluateJavascript("$mCallBack(\"true\")", IgnoreScriptResult)
            shareDialog!!.dismiss()
        }

        shareGrid.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    //微信好友分享
                    WeChatShareUtils.shareWithSummary(this, "YOUR_WECHAT_APP_ID", imgurl, from, text, id, url, summary)
                }
                // Position 1 asks for the storage permissions first and calls
                // WeChatShareUtils.share only when they are granted. A refusal that may be asked
                // again shows a toast, and a refusal the system won't ask again opens the app
                // settings.
                1 -> {
                    //微信朋友圈
                    PermissionRequester(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe { permission: PermissionResult ->
                                if (permission.granted) {
                                    // 用户同意授予权限
                                    WeChatShareUtils.share(this@HomeActivity, "YOUR_WECHAT_APP_ID", id, from, text, imgurl, 1)
                                } else if (permission.shouldShowRationale) {
                                    // 用户拒绝了权限请求，但并未勾选“不再询问”选项
                                    ToastUtils.showShort("拒绝权限申请,照片无法正常写入")
                                } else {
                                    // 用户拒绝了权限请求，并勾选了“不再询问”选项，打开应用程序设置
                                    AppSettingsOpener.open(this)
                                }
                            }
                }
            }
            // Same closing step as the other share dialogs: callback with "true", then dismiss.
            webView.evaluateJavascript("$mCallBack(\"true\")", IgnoreScriptResult)
            shareDialog!!.dismiss()
        }

        val window = shareDialog!!.window
        if (window != null) {
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            //获取窗口参数
            val attr = window.attributes
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.gravity = Gravity.BOTTOM
            //动画
            window.setWindowAnimations(R.style.main_menu_animStyle)
            //设置窗口参数
            window.attributes = attr

            shareDialog!!.show()

        }

    }

    fun showShareDialogFull(from: String?, text: String?, imgurl: String?, url: String?, mCallBack: String?, webView: X5WebView) {
        val diogview = LayoutInflater.from(this).inflate(R.layout.gl_share, null)  //加载布局
        if (shareDialog == null) {
            // The theme follows imgurl only when the dialog is first created; a dialog already
            // made by any share method keeps its theme.
            shareDialog = if (imgurl == null) Dialog(this, R.style.DialogTheme0) else Dialog(this, R.style.DialogTheme)
        }
        if (shareDialog!!.isShowing) {
            return
        }
        shareDialog!!.setContentView(diogview)//自定义布局应该在这里添加，要在dialog.show()的前面
        if (imgurl == null) shareDialog!!.setCancelable(false)

        shareGrid = diogview.findViewById(R.id.share_gride)
        val shareCancel = diogview.findViewById<TextView>(R.id.share_cancel)

        shareArrayList.clear()
        for (i in shareIcon.indices) {
            val ResID: Int = resources.getIdentifier(shareIcon[i], "drawable", packageName)
            val drawable = resources.getDrawable(ResID)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val item = RightItemModel(shareText[i], drawable)
            // Without an image URL slots 0, 2, 3 and 4 are kept (QQ好友, 微信好友, 微信朋友圈, 保存到相册); with
            // one, slots 0 to 3 are kept.
            if (imgurl == null) {
                if (i != 1) {
                    shareArrayList.add(item)
                }
            } else if (i != 4) {
                shareArrayList.add(item)
            }
        }

        shareAdapter = ShareGridAdapter(this, shareArrayList)
        shareGrid.adapter = shareAdapter

        shareCancel.setOnClickListener {
            webView.evaluateJavascript("$mCallBack(\"true\")", IgnoreScriptResult)
            shareDialog!!.dismiss()
        }
        // Each branch checks imgurl again because the same position holds a different item in the
        // two layouts: position 1 is 微信好友 without an image URL and QQ空间 with one.
        shareGrid.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> {
                    // Without an image URL, QQ sharing waits for the storage permissions, with the
                    // same refusal handling as the other permission requests; with one it shares
                    // at once.
                    if (imgurl == null) {
                        //QQ分享
                        PermissionRequester(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe { permission: PermissionResult ->
                                    if (permission.granted) {
                                        // 用户同意授予权限
                                        QqShareHelper.share(this@HomeActivity, "YOUR_QQ_APP_ID", from, text, url, imgurl, 0)
                                    } else if (permission.shouldShowRationale) {
                                        // 用户拒绝了权限请求，但并未勾选“不再询问”选项
                                        ToastUtils.showShort("拒绝权限申请,照片无法正常写入")
                                    } else {
                                        // 用户拒绝了权限请求，并勾选了“不再询问”选项，打开应用程序设置
                                        AppSettingsOpener.open(this)
                                    }
                                }
                    } else {
                        //QQ分享
                        QqShareHelper.share(this, "YOUR_QQ_APP_ID", from, text, url, imgurl, 0)
                    }
                }
                1 -> {
                    if (imgurl == null) {
                        PermissionRequester(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe { permission: PermissionResult ->
                                    if (permission.granted) {
                                        // 用户同意授予权限
                                        WeChatShareUtils.share(this@HomeActivity, "YOUR_WECHAT_APP_ID", imgurl, from, text, url, 0)
                                    } else if (permission.shouldShowRationale) {
                                        // 用户拒绝了权限请求，但并未勾选“不再询问”选项
                                        ToastUtils.showShort("拒绝权限申请,照片无法正常写入")
                                    } else {
                                        // 用户拒绝了权限请求，并勾选了“不再询问”选项，打开应用程序设置
                                        AppSettingsOpener.open(this)
                                    }
                                }
                    } else {
                        //QQ空间分享
                        QqShareHelper.share(this, "YOUR_QQ_APP_ID", from, text, url, imgurl, 1)
                    }
                }
                2 -> {
                    //微信好友分享
                    if (imgurl == null) {
                        WeChatShareUtils.share(this, "YOUR_WECHAT_APP_ID", imgurl, from, text, url, 1)
                    } else {
                        WeChatShareUtils.share(this, "YOUR_WECHAT_APP_ID", imgurl, from, text, url, 0)
                    }
                }
                3 -> {
                    //微信朋友圈
                    if (imgurl == null) {
                        // The save runs on its own thread so the call stays off the main thread.
                        Thread {
                            ImageSaveHelper.saveNetImageWithContext(url, this@HomeActivity)
                        }.start()
                    } else {
                        WeChatShareUtils.share(this, "YOUR_WECHAT_APP_ID", imgurl, from, text, url, 1)
                    }
                }
                4 -> {
                    //保存到相册
                    Thread {
                        ImageSaveHelper.saveNetImageWithContext(url, this@HomeActivity)
                    }.start()

                }
            }
            // Every item click ends here, whatever the branch did.
            webView.evaluateJavascript("$mCallBack(\"true\")", IgnoreScriptResult)
            shareDialog!!.dismiss()
        }

        val window = shareDialog!!.window
        if (window != null) {
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            //获取窗口参数
            val attr = window.attributes
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.gravity = Gravity.BOTTOM
            //动画
            window.setWindowAnimations(R.style.main_menu_animStyle)
            //设置窗口参数
            window.attributes = attr

            shareDialog!!.show()

        }

    }

    /**
     * 根据保存的文字更新底部导航标题
     */
    fun updateNavTitles() {
        // TITLE_HOME acts as the gate: when it is stored and not empty, all three titles are set,
        // even if the message or mine title is empty.
        if (SpUtils.getString(AppConfigKeys.TITLE_HOME) != "") {
            findViewById<BottomNavigationView>(ViewIds.bottomNaView)
                    .menu
                    .getItem(0).title = SpUtils.getString(AppConfigKeys.TITLE_MESSAGE)
            findViewById<BottomNavigationView>(ViewIds.bottomNaView)
                    .menu
                    .getItem(1).title = SpUtils.getString(AppConfigKeys.TITLE_HOME)
            findViewById<BottomNavigationView>(ViewIds.bottomNaView)
                    .menu
                    .getItem(2).title = SpUtils.getString(AppConfigKeys.TITLE_MINE)
        }
    }

    fun addBadgeView() {
        // Depends on the bar's first child being its menu view and on that view's first child
        // being the message item; both casts fail otherwise.
        val menuView = findViewById<BottomNavigationView>(ViewIds.bottomNaView).getChildAt(0) as BottomNavigationMenuView
        val itemView = menuView.getChildAt(0) as BottomNavigationItemView
        // Passing menuView as parent with attachToRoot false keeps the badge's layout params from
        // its XML, and then it is added to the item by hand.
        val badge = LayoutInflater.from(this).inflate(R.layout.menu_badge_number, menuView, false)
        tvBadgeNumber = badge.findViewById(R.id.tv_msg_count)
        itemView.addView(badge)
    }

    override fun onStop() {
        super.onStop()
    }

    private var startTab = "0"


    /**
     * 注册广播监听网络状态
     */
    fun registerNetReceiver(){
        // A new receiver each time; only the last one is kept in netReceiver for onDestroy.
        netReceiver = NetBroadcastReceiver()
        /* 注册动态广播 */
        val filter = IntentFilter()
        // Wi-Fi on/off, Wi-Fi connection and general connectivity changes all reach the same
        // receiver.
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION) // wifi打开与否
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) // wifi连接上与否
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        this.registerReceiver(netReceiver, filter) // 注册
    }

    /**
     * 设置 ViewPager
     * @param viewPager 视图页
     */
    fun setupViewPager(viewPager: ViewPager) {
        // The order of the addFragment calls fixes the indices that every cast and menu lookup in
        // this class uses.
        bottomAdapter = HomeBottomAdapter(supportFragmentManager)
        bottomAdapter.addFragment(MessageFragment().newInstance(this))
        bottomAdapter.addFragment(HomeFragment().newInstance(this))
        bottomAdapter.addFragment(MineFragment().newInstance(this))
        viewPager.adapter = bottomAdapter
    }

    /**
     * 设置未读消息数到各个tab页面
     * @param unReadCount 未读个数
     */
    fun setFragmentsUnread(unReadCount: Int) {
        // Does nothing unless all three pages are present; each then gets the same count.
        if (bottomAdapter.fragments == null) return
        if (bottomAdapter.fragments.size == 3) {
            (bottomAdapter.fragments[0] as MessageFragment).notifyNetworkState(unReadCount)
            (bottomAdapter.fragments[1] as HomeFragment).setUnreadCount(unReadCount)
            (bottomAdapter.fragments[2] as MineFragment).setUnreadCount(unReadCount)
        }
    }

    /**
     * 设置消息角标数字，超过99显示99+，为0时隐藏
     * @param count 未读个数
     */
    fun setBadgeNumber(count: Int) {
        // 150 shows "99+", 42 shows "42", and 0 or a negative count hides the badge.
        if (count > 0) {
            if (count > 99) {
                tvBadgeNumber.text = "99+"
            } else {
                tvBadgeNumber.text = count.toString()
            }
            tvBadgeNumber.visibility = View.VISIBLE
        } else {
            tvBadgeNumber.visibility = View.GONE
        }
    }

    fun updateBadgeCount(count: Int) = setBadgeNumber(count)

    // 切换到指定页
    fun selectTab(position: Int) {
        // Changing the pager item also fires onPageSelected, which checks the matching menu item
        // and updates currentTab.
        findViewById<ViewPager>(ViewIds.viewPager).currentItem = position
    }

    // 根据语言设置，刷新各个 Tab 的内容
    fun applyLanguageSetting() {
        // Runs only while AppConfig.languageChanged is 1 and resets it to 0 at the end, so each
        // change is applied once.
        if (AppConfig.languageChanged == 1) {
            // The pages are reloaded from URLs stored under the WAP keys only when the fragments
            // list exists; the locale step below runs either way.
            if (bottomAdapter.fragments != null) {
                // 切换到首页
                selectTab(1)
                // 重新加载 URL
                val homeUrl = SpUtils.getString(AppConfigKeys.WAP_MESSAGE)
                (bottomAdapter.getFragment(0) as MessageFragment).loadMessageUrl(homeUrl)

                val dynamicsUrl = SpUtils.getString(AppConfigKeys.WAP_HOME)
                (bottomAdapter.getFragment(1) as HomeFragment).loadUrl(dynamicsUrl)

                val myUrl = SpUtils.getString(AppConfigKeys.WAP_MY)
                (bottomAdapter.getFragment(2) as MineFragment).loadUrl(myUrl)
            }

            val langType = AppConfig.languageCode
            // "en" maps to type 1, "zh" to type 2, and anything else, including an empty code, to
            // type 0, with a matching morelang value saved.
            when (langType) {
                "en" -> {
                    applyLocale(1)
                    updateNavTitles()
                    SpUtils.put("morelang", "english")
                }
                "zh" -> {
                    applyLocale(2)
                    updateNavTitles()
                    SpUtils.put("morelang", "chinese")
                }
                else -> {
                    applyLocale(0)
                    updateNavTitles()
                    SpUtils.put("morelang", "system")
                }
            }
            // Clearing the code means a later flag without a new code falls to the system setting.
            AppConfig.languageCode = ""
            AppConfig.languageChanged = 0
        }

    }

    // 应用语言设置，语言有变化时保存并重启页面
    fun applyLocale(type: Int) {
        // When the type isn't applied yet it is saved, applied and the screen restarted; otherwise
        // it is only applied again with no restart.
        if (!LanguageUtils.isLanguageApplied(this, type)) {
            LanguageUtils.saveLanguage(this, type)
            LanguageUtils.applyLanguage(this, type)
            LanguageUtils.restart(this)
        } else {
            LanguageUtils.applyLanguage(this, type)
        }
    }

    // 在子线程中检查停机状态
    fun checkMaintenance(bundle: Bundle) {
        // OkHttp's execute blocks until the response arrives, so both requests run on a new
        // thread. Any exception while fetching or parsing, including a null body hitting the !!
        // assertion, is caught and only logged.
        Thread {
            try {
                val url = "${AppConfig.baseUrl}/api/fetch_all_configs?appName=maintain_status&env=prod"
                val request = HttpClient().newCall(HttpRequest.Builder().url(url).build())
                val response = request.execute()
                val jsonResult = JsonUtils.toJsonObject(response.body()!!.string())
                val code = jsonResult.getString("code")
                LogUtils.log("停机校验状态码:$code")
                // 非正常状态（code不是1000）时获取停机数据
                if (code != "1000") {
                    try {
                        val url1 = "${AppConfig.baseUrl}/api/fetch_all_app_address?appName=maintain_page&env=${AppConfig.ENVIRONMENT}"
                        val request1 = HttpClient().newCall(HttpRequest.Builder().url(url1).build())
                        val response1 = request1.execute()
                        var datajson = response1.body()!!.string()
                        // The final \s regex removes all whitespace, including spaces inside
                        // values: "08:00 - 10:00" becomes "08:00-10:00". The earlier literal
                        // replaces only strip line breaks and tabs, which the regex would remove
                        // anyway.
                        datajson = datajson.replace("\r\n\t", "")
                                .replace("\t", "")
                                .replace("\r", "")
                                .replace("\n", "")
                                .replace("\r\n", "")
                                .replace("\\s".toRegex(), "")
                        LogUtils.log("停机数据:$datajson")
                        val json = JsonUtils.toJsonObject(datajson)
                        val isupdate = json.getString("isupdate")
                        val times = json.getString("times")
                        val date = json.getString("date")
                        val entimes = json.getString("entimes")
                        val endate = json.getString("endate")
                        LogUtils.log("停机数据:${code}${isupdate}${times}${date}${entimes}${endate}")

                        // 如果需要更新，则设置参数并启动停机页
                        if (isupdate == "yes") {
                            bundle.putString("times", times)
                            bundle.putString("date", date)
                            bundle.putString("entimes", entimes)
                            bundle.putString("endate", endate)
                            // 启动停机页面
                            ActivityJumper.startActivity(this, DownTimeActvity::class.java, bundle)
                            ActivityStack.Companion.getInstance().finishAll()
                        } else {
                            // A response without isupdate "yes" records state 0, while a "1000"
                            // code leaves the state as it was.
                            AppConfig.maintenanceState = 0
                        }
                    } catch (ex1: Exception) {
                        ex1.printStackTrace()
                        LogUtils.log("停机服务异常访问：$ex1")
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                LogUtils.log("停机服务异常访问：$ex")
            }
        }.start()
    }

    /**
     * Runs the same two requests as checkMaintenance but doesn't open any page: it records the
     * outcome in AppConfig.maintenanceState and in the given bundle for the caller to read.
     */
    class MaintenanceHolder {
        companion object {
            fun startMaintenanceCheck(bundle: Bundle) {
                Thread {
                    try {
                        // 检查停机状态
                        val url = "${AppConfig.baseUrl}/api/fetch_all_configs?appName=maintain_status&env=prod"
                        val request = HttpClient().newCall(HttpRequest.Builder().url(url).build())
                        val response = request.execute()
                        val jsonResult = JsonUtils.toJsonObject(response.body()!!.string())
                        val code = jsonResult.getString("code")
                        LogUtils.log("停机校验状态码:$code")
                        // 非正常状态（code不是1000）时获取停机数据
                        if (code != "1000") {
                            try {
                                val url1 = "${AppConfig.baseUrl}/api/fetch_all_app_address?appName=maintain_page&env=${AppConfig.ENVIRONMENT}"
                                val request1 = HttpClient().newCall(HttpRequest.Builder().url(url1).build())
                                val response1 = request1.execute()
                                var datajson = response1.body()!!.string()
                                // Unlike checkMaintenance there is no \s regex here, so spaces
                                // inside values survive: "08:00 - 10:00" stays as it is.
                                datajson = datajson
                                        .replace("\r\n\t", "")
                                        .replace("\t", "")
                                        .replace("\r", "")
                                        .replace("\n", "")
                                        .replace("\r\n", "")

                                LogUtils.log("停机数据:$datajson")
                                // 解析停机数据
                                val json = JsonUtils.toJsonObject(datajson)

                                val isupdate = json.getString("isupdate")

                                val times = json.getString("times")
                                val date = json.getString("date")
                                val entimes = json.getString("entimes")
                                val endate = json.getString("endate")
                                LogUtils.log("停机数据：$code$isupdate$times$date$entimes$endate")
                                // 判断是否需要停机
                                if (isupdate == "yes") {
                                    bundle.putString("times", times)
                                    bundle.putString("date", date)
                                    bundle.putString("entimes", entimes)
                                    bundle.putString("endate", endate)

                                    // State 1 with the four strings in the bundle tells the caller
                                    // that maintenance is due.
                                    AppConfig.maintenanceState = 1
                                } else {
                                    AppConfig.maintenanceState = 0
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                LogUtils.log("停机服务异常访问：$e")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.log("停机服务异常访问：$e")
                    }
                }.apply {
                    start()
                    // join makes the call synchronous: the caller's thread waits until both
                    // requests finish or fail, and only then are the state and bundle ready.
                    join() // 同步模式，等待线程完成
                }
            }
        }
    }

}
