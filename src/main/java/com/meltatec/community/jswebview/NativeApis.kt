/*
 * Bridges a hosted web page to native features: the page sends a JSON message, and the app either
 * changes the screen that hosts the web view or answers by running a named JavaScript callback.
 * postMessage turns each message into a WebModel, records two values from it, and hands it to
 * workWebModel, which dispatches on the func string. Most branches build a script such as
 * callbackName("value") and run it with evaluateJavascript. Many branches cast the web view's
 * context to a specific activity type, so the host decides which branches have any effect. The
 * token branches share tokenChecking, retryCount and the last-check times with retryRequest and
 * refreshAccessToken.
 */
package com.meltatec.community.jswebview

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.community.FaceCertification.FaceCertificateActivity
import com.meltatec.community.MainActivity
import com.meltatec.community.MyApplication
import com.meltatec.community.R
import com.meltatec.community.activity.ChangeNewPasswordActivity
import com.meltatec.community.activity.HomeActivity
import com.meltatec.community.activity.LoginActivity
import com.meltatec.community.activity.MapViewActivity
import com.meltatec.community.activity.MyUCropActivity
import com.meltatec.community.activity.PhotoSelectActivity
import com.meltatec.community.activity.SelectOrganizationActivity
import com.meltatec.community.activity.ValidatePasswordActivity
import com.meltatec.community.activity.WebViewActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.CheckTokenModel
import com.meltatec.community.model.GlideEngineModel
import com.meltatec.community.model.LocationModel
import com.meltatec.community.model.LoginModel
import com.meltatec.community.model.WebModel
import com.meltatec.community.model.WifiBssidModel
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.utlis.RequestWorksUtils
import com.meltatec.community.view.CrowView
import com.meltatec.community.view.RightCornerView
import com.meltatec.community.view.X5WebView
import com.meltatec.community.zxing.CaptureActivity
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.Calendar
import java.util.Locale
import unnamed.AppConfig
import unnamed.AppConfigKeys
import unnamed.AppInitializer
import unnamed.AppSettingsOpener
import unnamed.AppUtils
import unnamed.ActivityJumper
import unnamed.LoadingDialogManager
import unnamed.ActivityStack
import unnamed.BadgeUtils
import unnamed.CalendarEvent
import unnamed.CalendarReminder
import unnamed.CalendarWriter
import unnamed.ComposeTransformers
import unnamed.DateUtils
import unnamed.ExitHelper
import unnamed.JsonUtils
import unnamed.LanguageUtils
import unnamed.LocationStore
import io.reactivex.disposables.CompositeDisposable
import unnamed.OpenAppEvent
import unnamed.OrgCache
import unnamed.OrganizationPresenter
import unnamed.PermissionRequester
import unnamed.PermissionResult
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.EasyPhotos
import unnamed.SpUtils
import unnamed.StatusBarUtils
import unnamed.StringUtils
import unnamed.TimeUtils
import unnamed.ToastUtils
import unnamed.VibratorUtils
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import io.reactivex.functions.Consumer

/**
 * Java <-> JavaScript 全局方法
 * Java 调用JS方法 webView.loadUrl("javascript:fun1()");
 * JS 调用Java方法 今天采用注解的形式@JavascriptInterface
 */
class NativeApis(var webView: X5WebView)  {
  /**
   * Host of the web view; the `is` checks and casts below all test this value, so the same message
   * can do different things in WebViewActivity, HomeActivity, SelectOrganizationActivity or
   * MainActivity.
   */
  var context = webView.context
  /**
   * Start of the throttle window for "consultation"; a new consultation is ignored until
   * TimeUtils.now() has moved at least 2 past this value.
   */
  private var lastConsultTime = TimeUtils.now()
  /**
   * Time of the last real "refreshToken" handling; that branch compares it against
   * System.currentTimeMillis() to split calls into the under 2 s, 2–20 s and over 20 s cases.
   */
  private var lastRefreshTime = TimeUtils.now()
  /**
   * Number of refresh attempts in the current chain; refreshAccessToken raises it before each try
   * and sets it back to 0 only on success.
   */
  var retryCount = 0

  /**
   * True while a checkToken request or its refresh chain is pending; while it is true, further
   * checkToken messages are dropped without any reply.
   */
  var tokenChecking = false
  /**
   * Starts at 0 so the first checkToken always goes to the server; later checks within 30 s of it
   * reuse the stored token.
   */
  private var lastCheckTokenTime = 0L

  /**
   * Request codes passed to JsPickFileProcess.requestPermissions and startActivityForResult;
   * results come back through the host activity with these values.
   */
  companion object {
    const val JAVASCRIPT_PICK_GET_IMAGE_BY_ALBUM_REQUEST_CODE = 0
    const val RESULT_REQUEST_CODE = 1
    const val JAVASCRIPT_PICK_GET_IMAGE_BY_CAMERA_REQUEST_CODE = 2
    const val JAVASCRIPT_PICK_JIFAR_REQUEST_CODE = 4
    const val JAVASCRIPT_GET_LOCATION_REQUEST_CODE = 5
    const val JAVASCRIPT_PICK_QRCODE = 6
    const val MAP_CHOOSE_REQUEST_CODE = 666
    /** handleMemory 的键都在这个前缀下，页面读写不到应用自己的设置 */
    const val PAGE_MEMORY_PREFIX = "page_memory:"
  }

  /**
   * Entry point the page calls with a JSON string; all work happens inside the Rx chain after
   * parsing, not on return.
   */
  @JavascriptInterface
  fun postMessage(msg: String) {
    // The message is wrapped in an Observable, mapped to a WebModel by WebModelParser, then passed
    // through the schedulers set up by ComposeTransformers for this context.
    Observable.just(msg)
      .map(WebModelParser)
      .compose(ComposeTransformers.applySchedulers(context))
      .subscribe(object : BaseObserver<WebModel>() {
        // workWebModel runs first, so the navBarHidden and listenInternet values below are stored
        // after the message has already been dispatched.
        override fun onSuccess(webModel: WebModel) {
          workWebModel(webModel)
          val params=webModel.params
          // The flag is only written when params exist; navBarHidden 1 stores true and any other
          // number stores false.
          if (params!=null){
            if (params.navBarHidden==1){
              SpUtils.putBoolean(AppConfigKeys.navBarHidden,true)
            }else{
              SpUtils.putBoolean(AppConfigKeys.navBarHidden,false)
            }
          }
          // Keeps the listenInternet callback name under its key, in addition to the immediate
          // answer the dispatch gives.
          if ((webModel.func=="listenInternet")){
            SpUtils.putString(AppConfigKeys.listenInternetCallback,webModel.callback)
          }
        }

        // A parse or stream error is dropped here, so the page gets no callback for that message.
        override fun onErrorMessage(errorMsg: String?) {}
      })
  }

  @SuppressLint("ObsoleteSdkInt")
  fun workWebModel(webModel: WebModel) {
    val func = webModel.func
    // An empty func does nothing at all, not even the "no_func" reply from the else branch.
    if (!StringUtils.isEmpty(func)) {
      // Handled before the when below; since the when has no "setNavRightBtn" entry, this func
      // also reaches the else branch and, with a non-empty callback, gets "no_func".
      if ( func.toString() == "setNavRightBtn") {
        if(context is WebViewActivity){
          // A blank imageBtn hides both right-side controls; the next if then falls into its else
          // and builds the text menu.
          if ( StringUtils.isBlank(webModel.params.imageBtn)) {
            (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right)
              .visibility = View.GONE
            (context as WebViewActivity).findViewById<Button>(R.id.btn_image_right)
              .visibility = View.GONE
          }
          // A non-blank imageBtn shows the image button and keeps the model and its params on the
          // activity for the button's later click.
          if ( !StringUtils.isBlank(webModel.params.imageBtn)) {
            (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right)
              .visibility = View.GONE
            (context as WebViewActivity).findViewById<Button>(R.id.btn_image_right)
              .visibility = View.VISIBLE
            (context as WebViewActivity).webModel = webModel
            (context as WebViewActivity).rightButton = webModel.params
          }
          else{
            // show must parse as an Int, or toInt throws; only 1 builds the menu, other numbers
            // hide it.
            val show: Int = webModel.params.show.toInt()
            if (show == 1) {
              (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right)
                .visibility = View.VISIBLE
              (context as WebViewActivity).menuIcons.clear()
              // The first two entries are always close then refresh, so page-supplied items start
              // at index 2 in menuIcons and shareIconNames.
              val refStr = (context as WebViewActivity).getString(R.string.button_refresh)
              val exitstr = (context as WebViewActivity).getString(R.string.button_close)
              (context as WebViewActivity).menuIcons.add(exitstr)
              (context as WebViewActivity).shareIconNames.add("nav_exit")
              (context as WebViewActivity).menuIcons.add(refStr)
              (context as WebViewActivity).shareIconNames.add("nav_refresh")
              // A comma in titles means several items; titles and images are split the same way
              // and must have matching counts to stay aligned.
              val item_config: String = webModel.params.titles
              if (item_config.contains(",")) {
                // The raw JSON kept in WebModel.paramsString is read again so the numbered keys
                // webString1, webString2, … can be fetched by name.
                val strJson=JsonUtils.toJsonObject(WebModel.paramsString)
                val finalJson=JsonUtils.toJsonObject(strJson.toString())
                val menu_arr = finalJson.getJSONObject("params")
                val str: String = webModel.params.titles
                val str1 : String = webModel.params.images
                // Example: titles "A,B" and images "a,b" add A and B after close and refresh, and
                // rightMenuItems gets webString1 and webString2.
                val str_arr = str.split(",").toTypedArray()
                val icon_arr = str1.split(",").toTypedArray()
                for (item in str_arr) {
                  (context as WebViewActivity).menuIcons.add(item)
                }
                for (item in icon_arr) {
                  (context as WebViewActivity).shareIconNames.add(item)
                }
                // Loops from 1 to the title count; each webString$i key must exist in params, or
                // getString throws JSONException.
                for (i in 1..str_arr.size) {
                  val webMenu: String = menu_arr.getString("webString$i")
                  (context as WebViewActivity).rightMenuItems.add(webMenu)
                }
              } else {
                (context as WebViewActivity).menuIcons.add(webModel.params.titles)
                (context as WebViewActivity).rightMenuItems.add(webModel.params.webString1)
                // With a single title, images is used as the icon unless the title equals one of
                // the batch titles; the fixed rule title with empty images gets "nav_rule", and a
                // batch title gets "nav_partagree".
                if (("" != webModel.params.images || "考勤规则" != webModel.params.titles)
                  && "批量通过" != webModel.params.titles
                  && "batch passed" != webModel.params.titles.lowercase(Locale.getDefault())
                ) {
                  (context as WebViewActivity).shareIconNames.add(
                    webModel.params.images
                  )
                } else if (webModel.params.titles == "考勤规则") {
                  (context as WebViewActivity).shareIconNames.add("nav_rule")
                } else {
                  (context as WebViewActivity).shareIconNames.add("nav_partagree")
                }
              }
            } else {
              (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right)
                .visibility = View.GONE
              // A show value other than 1 hides the menu and clears the shared right title.
              AppConfig.navRightTitle = ""
            }
          }
        }

      }
      val oldUrl = webView.originalUrl
      // Milliseconds into the current 5-minute period (300000 ms); a value under 5000 also clears
      // the cache, so any message in the first 5 s of each period does so, for example at
      // 10:05:03.
      val time = System.currentTimeMillis () % (60 * 1000 * 5)
      if (("openHomePage" == func) || (time < 60 * 1000 / 12)){
        // clearCache(true) also removes disk files, and it runs before the branch for
        // openHomePage.
        webView.clearCache(true)
      }
      // One branch per func name; unknown names fall to the else at the end.
      when (func) {
        "passPramToNowView" -> webView.loadUrl("javascript:" + webModel.params.callNowViewJs)
        "webLogin" -> {
          // The model is always posted on EventBus; the credentials are only stored and the login
          // screen opened when the current page is "home".
          EventBus.getDefault().post(webModel)
          if ( AppConfig.currentPage == "home") {
            AppConfig.currentPage = "login"
            // The stored name gets a "local:" prefix, and currentPage switches to "login" first so
            // a repeated message does not open a second login screen.
            SpUtils.putString("name", "local:" + webModel.params.username)
            SpUtils.putString("passw", webModel.params.password)
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
          }
        }
        "back" -> if (webView.canGoBack()) {
          webView.goBack()
        }
        "webviewClosed" -> {
          // The app is exited through ExitHelper only when exactly one activity is on the stack
          // and it is a SelectOrganizationActivity; every other case just finishes the host, which
          // must be an AppCompatActivity.
          val current = ActivityStack.getInstance()
          if (current != null){
            if ((current.stack != null) && (current.stack!!.size == 1)){
              if (context is SelectOrganizationActivity) {
                ExitHelper.instance.exit(context )
              }else{
                (context as AppCompatActivity).finish()
              }
            }else{
              (context as AppCompatActivity).finish()
            }
          }else{
            (context as AppCompatActivity).finish()
          }
        }
        "setNavTitle"-> {
          if(context is WebViewActivity){
            (context as WebViewActivity).setTitleText(webModel.params.title)
          }
        }
        "passPramToLastView" -> {
          // Exceptions from posting are swallowed so the flags below are still set.
          try {
            EventBus.getDefault().post(webModel.params.callLastViewJs)
          } catch (e: Exception) {
          }
          // The script is kept in AppConfig with a flag of 1, so the earlier page can run it when
          // it is shown again.
          if ( context is WebViewActivity) {
            AppConfig.lastViewFlag = 1
            AppConfig.lastViewJs = webModel.params.callLastViewJs
          }
        }
        "openApp" -> {
          // Opens the store listing for this app's own package; with no activity to handle the
          // market URI, startActivity throws and the catch shows a toast.
          try {
            val builder = Uri.parse("market://details?id=" + context!!.packageName)
            val intent = Intent(Intent.ACTION_VIEW, builder)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
          } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show("您尚未安装任何市场", Toast.LENGTH_SHORT)
          }
        }
        "changeWebURL" -> webView.loadUrl(webModel.params.url)
        "TextToSpeech" -> if (context is WebViewActivity) {
          (context as WebViewActivity).speakText(webModel.params.gender, webModel.params.text)
        }
        "noNetwork" -> {
          val bundle = Bundle()
          // "" or "system" follows the device language, where any "zh" picks the Chinese asset;
          // other morelang values leave webUrl unset in the bundle.
          when(SpUtils.getString("morelang")){
            "", "system" ->{
              val language = LanguageUtils.getLanguage(context)
              if (language.contains("zh")) {
                bundle.putString("webUrl", "file:///android_asset/NoNetwork.html")
              } else
                bundle.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
            }
            "english"-> bundle.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
            "chinese" ->bundle.putString("webUrl", "file:///android_asset/NoNetwork.html")
          }
          ActivityJumper.startActivity(context, WebViewActivity::class.java , bundle)
        }
        "getFontSize" -> {
          // Sends the font scale as a string, for example "2.75", to the callback.
          val scaledDensity = MyApplication.appContext!!.resources.displayMetrics.scaledDensity
          val script = webModel.callback + "(\"" + scaledDensity.toString() + "\")"
          webView.evaluateJavascript(script) { }
        }
        "QRCode" -> {
          // Two permission steps: JsPickFileProcess first, then a CAMERA request through
          // PermissionRequester, and the scanner starts only if both pass.
          val process= JsPickFileProcess()
          process.requestPermissions(JAVASCRIPT_PICK_QRCODE, context as FragmentActivity) { hasPermission ->
              if(hasPermission){
                // Turns the params object into a query string: {"a":"1","b":"2"} loses braces and
                // quotes, giving "a:1,b:2", then "&a=1&b=2", then "a=1&b=2" after substring(1).
                if (WebModel.paramsString != "") {
                  val params = JsonUtils.toJsonObject(WebModel.paramsString).getString("params")
                  var param = ""
                  val split_once =  (params.replace("{", "")
                    .replace("}", "")
                    .replace("\"", "")
                    .split(",").toTypedArray()
                    )
                  for (i in split_once.indices) {
                    // Splitting on ':' means any colon or comma inside a value breaks that value
                    // into separate pieces, so values must not contain them.
                    val split_third = split_once[i].split(":").toTypedArray()
                    for (j in split_third.indices) {
                      if (j == 0) {
                        param += "&" + split_third[j] + "="
                      } else {
                        param += split_third[j]
                      }
                    }
                  }
                  // Expects at least one key; with an empty object, param stays "" and
                  // substring(1, 0) throws.
                  param = param.substring(1, param.length)
                  SpUtils.putString(AppConfigKeys.requestParams, param)
                }
                PermissionRequester(context as AppCompatActivity)
                  .request(Manifest.permission.CAMERA)
                  .subscribe(object : Consumer<PermissionResult> {
                    override fun accept(value: PermissionResult) {
                      if (value.granted) {
                        // The callback name goes to the scanner as "callBack"; the result returns
                        // to the host's onActivityResult under RESULT_REQUEST_CODE.
                        val intent: Intent = Intent(context, CaptureActivity::class.java)
                        intent.putExtra("callBack", webModel.callback)
                        (context as AppCompatActivity).startActivityForResult(
                         intent,
                          RESULT_REQUEST_CODE
                        )
                      } else {
                        // A denial that can still be explained shows a toast; otherwise the app
                        // settings screen opens so the user can grant the permission there.
                        if (value.shouldShowRationale) {
                          ToastUtils.show("拒绝权限申请")
                        } else {
                          AppSettingsOpener.openAppSettings(context)
                        }
                      }
                    }
                  })
              }
          }

        }
        "openH5Vc" -> {
          // Calls the callback with no arguments, with nothing native done first.
          val script = webModel.callback + "()"
          webView.evaluateJavascript(script) { }
        }
        "webGuidanceShow" -> {
          // "1" hides the bottom navigation in HomeActivity, or the back arrow and title in
          // WebViewActivity; "0" shows them again; other values do nothing.
          val webH5Show = webModel.params.show
            when (webH5Show) {
              "1" -> {
                if ( context is HomeActivity) {
                  (context as HomeActivity).findViewById<BottomNavigationView>(R.id.bottomNaView)
                    .visibility = View.GONE
                } else if ( context is WebViewActivity) {
                  (context as WebViewActivity).findViewById<CrowView>(R.id.iv_back)
                    .visibility = View.GONE
                  (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                    .visibility = View.GONE
                }
              }
              "0" ->
                if (context is HomeActivity) {
                  (context as HomeActivity).findViewById<BottomNavigationView>(R.id.bottomNaView)
                    .visibility = View.VISIBLE
                } else if ( context is WebViewActivity) {
                  (context as WebViewActivity).findViewById<CrowView>(R.id.iv_back)
                    .visibility = View.VISIBLE
                  (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                  .visibility = View.VISIBLE
              }
            }
        }
        "requestFail" -> {
          // Shows the no-network layout in either host type; other hosts are ignored.
          if (context is WebViewActivity) {
            (context as WebViewActivity).findViewById<LinearLayout>(R.id.ll_not_network)
              .visibility = View.VISIBLE
          } else if (context is HomeActivity) {
            (context as HomeActivity).findViewById<LinearLayout>(R.id.ll_not_network)
              .visibility = View.VISIBLE
          }
        }
        "changeNavBarHidden" -> {
          // navBarHidden 1 hides the title bar text, and any other value shows it.
          if (context is WebViewActivity) {
            (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
              .visibility = if (webModel.params.navBarHidden == 1) View.GONE else View.VISIBLE
          } else if (context is SelectOrganizationActivity) {
            (context as SelectOrganizationActivity).findViewById<TextView>(R.id.tv_title)
              .visibility = if (webModel.params.navBarHidden == 1) View.GONE else View.VISIBLE
          }
        }
        "shareMiniProgram" -> {
            // All share fields are handed to the host's dialog together with the callback and this
            // web view, so the dialog can reply to the page.
            val shareTitle = webModel.params.title
            val description = webModel.params.desc
            val shareIcon = webModel.params.icon
            val webUrl = webModel.params.url
            val userName = webModel.params.userName
            val path = webModel.params.path
            val callback = webModel.callback
            if ( context is WebViewActivity) {
              (context as WebViewActivity).showWeChatShareDialog(shareTitle, description, webUrl, shareIcon, userName, path, callback,webView)
            } else if (context is HomeActivity) {
              (context as HomeActivity).showShareDialogOne(shareTitle, description, webUrl, shareIcon, userName, path, callback,webView)
            }
        }
        "loadingH5Show" -> LoadingDialogManager.getInstance().showLoading(context )
        "loadingH5Hide" -> LoadingDialogManager.getInstance().dismissLoading()
        "getSIMCountryCode" -> {
          // Returns "" when no entry matches, for example when there is no SIM.
          val telephonyManager =context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
          // The SIM ISO code is upper-cased, for example "cn" to "CN", so it can be compared with
          // the second field of each entry.
          val countryCode = telephonyManager.simCountryIso
          val old_simCodeText = countryCode.uppercase(Locale.getDefault())
          var codeText = ""
          // Each CountryCodes entry is "<value>,<iso>"; the first entry whose trimmed ISO matches
          // supplies the value sent to the callback.
          val stringarray = context.resources.getStringArray(R.array.CountryCodes)
          for (country in stringarray) {
            val code = country.split(",").toTypedArray()
            if ((code[1].trim { it <= ' ' } == old_simCodeText.trim { it <= ' ' })) {
              codeText=code[0]
              break
            }
          }
          val script = webModel.callback + "(\"" + codeText + "\")"
          webView.evaluateJavascript(script) { }
        }
        "recgFaceCamera" -> {
          // Upload details are stored before the camera permission is asked; the callback is kept
          // in AppConfig.faceCallback only once it is granted.
          val process= JsPickFileProcess()
          process.requestPermissions(JAVASCRIPT_PICK_GET_IMAGE_BY_CAMERA_REQUEST_CODE, context as FragmentActivity) { hasPermission ->
              if(hasPermission){
                // Cleared before every attempt, so a new certification does not start with an old
                // true state.
                AppConfig.faceCertifying = false
                SpUtils.putString("imgCount", webModel.params.imgCount)
                SpUtils.putString("orgId", webModel.params.orgId)
                SpUtils.putString("memberId", webModel.params.memberId)
                SpUtils.putString("appCode", webModel.params.appCode)
                SpUtils.putString("uploadImgUrl", webModel.params.uploadImgUrl)
                AppConfig.uploadImgUrl = webModel.params.uploadImgUrl
                PermissionRequester(context as AppCompatActivity)
                  .request(Manifest.permission.CAMERA)
                  .subscribe(object : Consumer<PermissionResult> {
                    override fun accept(value: PermissionResult) {
                      if (value.granted) {
                        AppConfig.faceCallback = webModel.callback
                        // Started for result with the literal code 777, which the host must match
                        // in onActivityResult.
                        val intent = Intent(context, FaceCertificateActivity::class.java)
                        (context as AppCompatActivity).startActivityForResult(
                          intent,
                          777
                        )
                      } else {
                        if (value.shouldShowRationale) {
                          ToastUtils.show("拒绝权限申请")
                        } else {
                          AppSettingsOpener.openAppSettings(context)
                        }
                      }
                    }
                  })
              }
          }

        }
        "openNavController" -> {
          // Case-insensitive substring match on the class name; a name matching neither opens
          // nothing.
          val className: String = webModel.params.className
          if (className.contains("CheckPasswordViewController", ignoreCase = true)) {
            ActivityJumper.startActivity(context, ValidatePasswordActivity::class.java)
          } else if (className.contains("FixPasswordViewController", ignoreCase = true)) {
            ActivityJumper.startActivity(context, ChangeNewPasswordActivity::class.java)
          }
        }
        "openNativeH5View" -> {
            // "type_a" opens the service agreement asset and "type_b" the privacy policy asset,
            // each picked by language the same way as noNetwork; other types do nothing.
            val type = webModel.params.type
            if ("type_a" == type) {
              val bundle = Bundle()
              when(SpUtils.getString("morelang")){
                "", "system" ->{
                  val language = LanguageUtils.getLanguage(context)
                  if (language.contains("zh")) {
                    bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                  } else
                    bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                }
                "english"-> bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                "chinese" ->bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
              }
              ActivityJumper.startActivity(context, WebViewActivity::class.java , bundle)
            }
          else if ( "type_b" == type) {
              val bundle = Bundle()
              when(SpUtils.getString("morelang")){
                "", "system" ->{
                  val language = LanguageUtils.getLanguage(context)
                  if (language.contains("zh")) {
                    bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                  } else
                    bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                }
                "english"-> bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                "chinese" ->bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
              }
              ActivityJumper.startActivity(context, WebViewActivity::class.java , bundle)
            }
        }
        "openThirdPartyApp" -> {
          // The package name is kept in AppConfig, and the URL is sent as an OpenAppEvent for an
          // EventBus subscriber to act on.
          AppConfig.thirdPartyPackage = webModel.params.packageName
          val thirdPartyUrl = webModel.params.url
          EventBus.getDefault().post(OpenAppEvent(thirdPartyUrl))
        }
        "consultation" -> {
          // Drops a repeat that arrives within 2 units of TimeUtils.now() of the last accepted
          // one, with no reply.
          val now = TimeUtils.now()
          if (now - lastConsultTime < 2) {
            return
          }
          lastConsultTime = now
          if (context is WebViewActivity) {
            // The refresh identifier is stored on the host so it can later tell which page asked
            // for a refresh.
            var refreshIdentifier: String = webModel.params.refreshIdentifier
            (context as WebViewActivity).pendingRefreshId= refreshIdentifier
          } else if (context is HomeActivity) {
            var refreshIdentifier: String = webModel.params.refreshIdentifier
            (context as HomeActivity).currentUrl =
              refreshIdentifier
          }
          // navBarHidden 0 opens a new WebViewActivity; any other value loads the URL in this web
          // view.
          if (webModel.params.navBarHidden == 0) {
            val consultBundle = Bundle()
            consultBundle.putSerializable("webModel", webModel)
            // When both colours are given, the new page gets them and skips the exit-button and
            // title extras.
            if ( webModel.params.titleRgb != null && webModel.params.bgRgb != null) {
              consultBundle.putString("webUrl", webModel.params.url)
              consultBundle.putString("titleRGB", webModel.params.titleRgb)
              consultBundle.putString("bgRGB", webModel.params.bgRgb)
              ActivityJumper.startActivity(context, WebViewActivity::class.java, consultBundle)
            } else {
              consultBundle.putString("webUrl", webModel.params.url)
              consultBundle.putString("needExitBtn",webModel.params.needExitBtn.toString())
              consultBundle.putString("title", webModel.params.title)
              // URLs with this prefix are not opened; after a permission step their query
              // parameters are used to bind an organization instead.
              if(webModel.params.url.startsWith("https://webchat.7moor.com")){

                val process= JsPickFileProcess()
                process.requestPermissions(JAVASCRIPT_PICK_JIFAR_REQUEST_CODE, context as FragmentActivity) { hasPermission ->
                    if(hasPermission){
                      val uriString = Uri.parse(webModel.params.url)
                      // accessId, clientId and otherParams must all be in the query, or the !!
                      // throws.
                      val accessId = uriString.getQueryParameter("accessId")!!
                      val clientId = uriString.getQueryParameter("clientId")!!
                      val otherParams = uriString.getQueryParameter("otherParams")!!

                      // otherParams such as {"k":"v"} is reduced to "k:v" with whitespace removed;
                      // ref[1] is then "v", the value of the first pair.
                      val simple_params = otherParams.replace("{", "")
                        .replace("}", "")
                        .replace("\"", "")
                      val no_space_params = simple_params.replace("\\s".toRegex(), "")
                      val  ref =no_space_params.trim { it <= ' ' }.split(":").toTypedArray()
                      Log.i("",accessId+clientId+ref[1])
                      // Any host other than HomeActivity is cast to SelectOrganizationActivity, so
                      // another host type throws ClassCastException here.
                      val presenter = if (context is HomeActivity) {
                        OrganizationPresenter(context as HomeActivity)
                      } else {
                        OrganizationPresenter(context as SelectOrganizationActivity)
                      }
                      presenter.bindOrganization(accessId, ref[1], clientId)

                    }
                }

              }else{
                ActivityJumper.startActivity(context, WebViewActivity::class.java, consultBundle)
              }

            }
          } else {
            webView.loadUrl(webModel.params.url)
          }
        }
        "getAppCode" -> {
          // Sends the AppConfigKeys.appCode value itself to the callback.
          val script = webModel.callback + "(\"" + AppConfigKeys.appCode + "\")"
          webView.evaluateJavascript(script) { }
        }
        "getLocation" -> {
          // With location services off, returns without calling back.
          if (!AppSettingsOpener.isLocationEnabled(context)) {
            return
          }
          val process= JsPickFileProcess()
          process.requestPermissions(JAVASCRIPT_GET_LOCATION_REQUEST_CODE, context as FragmentActivity) { hasPermission ->
              if(hasPermission){
                PermissionRequester(context as AppCompatActivity)
                  .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                  .subscribe(object : Consumer<PermissionResult> {
                    override fun accept(value: PermissionResult) {
                      if (value.granted) {
                        // In MainActivity the last known location is read right after
                        // startLocation; a null location sends no callback.
                        if(context is MainActivity){
                          val mLocationClient = (context as MainActivity).locationClient!!
                          mLocationClient.startLocation()
                          val amapLocation = mLocationClient.lastKnownLocation
                          var script= ""
                          if (amapLocation != null) {
                            val errCode = amapLocation.errorCode
                            // Error code 0 sends the address and coordinates as JSON and also
                            // saves them under lastLocation.
                            if (errCode == 0) {
                              val address = amapLocation.address
                              val latitude = amapLocation.latitude
                              val longitude = amapLocation.longitude
                              val locationResult = LocationModel()
                              locationResult.locationName = address
                              locationResult.latitude = latitude
                              locationResult.longitude = longitude
                              val s = JsonUtils.toJson(locationResult)
                              LocationStore.save(
                                AppConfigKeys.lastLocation,
                                locationResult
                              )
                              script = webModel.callback + "(" + s + ")"
                            } else if (errCode == 4) {
                              ToastUtils.show("请检查是否网络是否正常")
                            } else {
                              mLocationClient.startLocation()
                              script = webModel.callback + "()"
                            }
                            webView.evaluateJavascript(script) { }
                          }
                        }else if (context is WebViewActivity){
                          (context as WebViewActivity).restartLocation()
                          (context as WebViewActivity).jsCallbackName = webModel.callback
                        }
                      } else {
                        if (value.shouldShowRationale) {
                          ToastUtils.show("拒绝权限申请")
                        } else {
                          AppSettingsOpener.openAppSettings(context)
                        }
                      }
                    }
                  })
              }
          }
        }
        "getImages" -> {
            // Only WebViewActivity hosts act; imgCount must parse as an Int, because it sets the
            // album's maximum selection.
            val process= JsPickFileProcess()
            process.requestPermissions(JAVASCRIPT_PICK_GET_IMAGE_BY_ALBUM_REQUEST_CODE, context as FragmentActivity) { hasPermission ->
                if(hasPermission){
                  if(context is WebViewActivity){
                    SpUtils.putString("imgCount", webModel.params.imgCount)
                    // The trimmed count is kept in AppConfig because onResult compares it with "1"
                    // to choose between crop and batch compression.
                    AppConfig.imgCount =  webModel.params.imgCount.trim ()
                    AppConfig.uploadImgUrl = webModel.params.uploadImgUrl
                    SpUtils.putString("orgId", webModel.params.orgId)
                    SpUtils.putString("memberId", webModel.params.memberId)
                    SpUtils.putString("appCode", webModel.params.appCode)
                    SpUtils.putString("uploadImgUrl", webModel.params.appCode)
                    EasyPhotos.createAlbum(context  as WebViewActivity, false, false, GlideEngineModel.getInstance())
                      .setFileProviderAuthority("com.meltatec.android.file.provider") // 设置7.0+ 适配
                      .setCount(webModel.params.imgCount.toInt())
                      .setPuzzleMenu(false)
                      .setOriginalMenu(true, true, null)
                      .start(object : SelectCallback() {
                        override fun onCancel() {}
                        override fun onResult(selectedList: ArrayList<Photo>, isOriginal: Boolean) {
                          val imgList = ArrayList<String>()
                          for (photo in selectedList) {
                            imgList.add(photo.path)
                          }
                          Log.i("file开始传的值", imgList.toString())
                          // A single-image request goes to cropping; the crop result comes back
                          // under UCrop.REQUEST_CROP and is answered through
                          // AppConfig.pickCallback.
                          if (AppConfig.imgCount =="1" ) {
                            var filePath = ""
                            AppConfig.pickCallback = webModel.callback
                            for (photo in selectedList) {
                              // Only the last selected photo's URI is kept; with an empty list
                              // filePath stays "".
                              filePath = photo.uri.toString()
                            }
                            // Always the same cache file, so each crop overwrites the previous
                            // one.
                            val destination = Uri.fromFile(File((context  as WebViewActivity).cacheDir, "uCrop.jpg"))

                            val options = UCrop.Options()

                            val uc:UCrop = UCrop.of( Uri.parse(filePath), destination)
                            options.setToolbarTitle("社区积分制")
                            options.setHideBottomControls(true)
                            options.setToolbarWidgetColor(Color.parseColor("#ffffff"))

                            options.setToolbarColor(Color.parseColor("#ff282828"))
                            options.setStatusBarColor(Color.parseColor("#ff282828"))
                            uc.withOptions(options)
                            val bundle = Bundle()
                            val intent = uc.getIntent(context  as WebViewActivity)
                            // The intent UCrop built keeps its extras but is pointed at
                            // MyUCropActivity.
                            intent.setClass(context  as WebViewActivity, MyUCropActivity::class.java)
                            ActivityJumper.startForResult(context  as WebViewActivity, intent, UCrop.REQUEST_CROP, bundle)
                          } else {
                            // More than one image skips cropping; every path is compressed and
                            // handed back with this web view and model.
                            PhotoSelectActivity.photoselect.compressAll(context  as WebViewActivity, imgList, webView, webModel)
                          }
                        }
                      })
                  }
                }
            }

        }
        "getWiFi" -> {
          // Mobile data answers "1", Wi-Fi answers a JSON object with SSID and BSSID, and anything
          // else, including a null type, answers "0".
          val networkType: NetworkUtils.NetworkType? = NetworkUtils.getNetworkType()
          val wifiCallScript: String
          when (networkType) {
            NetworkUtils.NetworkType.NETWORK_2G, NetworkUtils.NetworkType.NETWORK_3G, NetworkUtils.NetworkType.NETWORK_4G -> wifiCallScript =
              webModel.callback + "(\"1\")"
            NetworkUtils.NetworkType.NETWORK_WIFI -> {
              val wifiName = NetworkUtils.getWifiSsid(context)
              val wifiBssid = NetworkUtils.getWifiBssid(context)
              val wifiBssidModel = WifiBssidModel ()
              wifiBssidModel.SSID = wifiName
              wifiBssidModel.BSSID = wifiBssid
              val s = JsonUtils.toJson(wifiBssidModel)
              wifiCallScript = webModel.callback + "(" + s + ")"
            }
            else -> wifiCallScript = webModel.callback + "(\"0\")"
          }
          webView.evaluateJavascript(wifiCallScript) { }
        }
        "setStatusBarColor" -> {
          val paramsRGB = webModel.params
          // Needs a WebViewActivity host and all three channel values; otherwise nothing changes.
          if (context is WebViewActivity && paramsRGB.rValue != null && paramsRGB.gValue != null && paramsRGB.bValue != null) {
              val r = paramsRGB.rValue!!
              val g = paramsRGB.gValue!!
              val b = paramsRGB.bValue!!
              // Pure white (255,255,255) gives black text, clears the static pending commands and
              // turns on light status-bar mode; any other colour gives white text and sets the
              // "change" commands.
              if (paramsRGB.rValue == 255 && paramsRGB.gValue == 255 && paramsRGB.bValue == 255) {
                CrowView.pendingCommand = ""
                RightCornerView.pendingCommand = ""
                (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                  .setTextColor(Color.BLACK)
                (context as WebViewActivity).findViewById<TextView>(R.id.btn_back)
                  .setTextColor(Color.BLACK)
                StatusBarUtils.setStatusBarLightMode( context as WebViewActivity, true, false)
              } else {
                CrowView.pendingCommand = "change"
                RightCornerView.pendingCommand = "changeRightCorner"
                (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                  .setTextColor(Color.WHITE)
                (context as WebViewActivity).findViewById<TextView>(R.id.btn_back)
                  .setTextColor(Color.WHITE)
                StatusBarUtils.setStatusBarLightMode( context as WebViewActivity, false, false)
              }
              (context as WebViewActivity).findViewById<TextView>(R.id.tv_title)
                .setBackgroundColor(Color.rgb((r), g, b))
              (context as WebViewActivity).findViewById<View>(R.id.view3)
                .setBackgroundColor(Color.rgb( (r), g, b))
              val window: Window =
                (context as WebViewActivity).getWindow()
              // window.statusBarColor needs API 21 or later; older versions only get the view
              // backgrounds.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.rgb(
                  r,
                  g,
                  b
                )
              }
              (context as WebViewActivity).findViewById<CrowView>(R.id.iv_back)
                .setBackgroundColor(Color.rgb( (r), g, b))
              (context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right)
                .setBackgroundColor(
                  Color.rgb(r, g, b)
                )
              (context as WebViewActivity).findViewById<TextView>(R.id.btn_back)
                .setBackgroundColor(Color.rgb(r, g, b))

            }
        }
        "getCacheSize" -> {
            // The cache size string is sent as AppInitializer returns it.
            val cacheSize = AppInitializer.getCacheSize(context)
            val cacheScript = webModel.callback + "(\"" + cacheSize + "\")"
            webView.evaluateJavascript(cacheScript) { }
        }
        "getVersion" -> {
            val versionName = AppUtils.versionName()
            val script = webModel.callback + "(\"" + versionName + "\")"
            webView.evaluateJavascript(script) { }
        }
        "getNotificationOpenState" -> {
            val state: String
            // Sends "1" when notifications are enabled and "0" when they are not.
            val isNotify: Boolean = AppSettingsOpener.areNotificationsEnabled(context)
            state = if (isNotify) {
              webModel.callback + "(\"1\")"
            } else {
              webModel.callback + "(\"0\")"
            }
            webView.evaluateJavascript(state) { }
        }
        "openMessage"->{
          // Only shows a toast when enabled; nothing is sent back to the page in either case.
          val hasMessage = AppSettingsOpener.isMessageEnabled(context)
          if(hasMessage){
            ToastUtils.show("消息通知权限已开启")
          }
        }
        "setAlarmClock" -> {
          // Calendar read and write permissions are both requested; the denial handling matches
          // the other branches.
          PermissionRequester((context as FragmentActivity))
            .request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
            .subscribe(object : Consumer<PermissionResult> {
              override fun accept(value: PermissionResult) {
                if (value.granted) {
                  // The event starts now and ends 60000 ms (one minute) later.
                  val event = CalendarEvent(
                    webModel.params.taskTheme,
                    webModel.params.taskRemark,
                    webModel.params.taskPlace,
                    System.currentTimeMillis (),
                    System.currentTimeMillis () + 60000, 0, null
                  )
                  // CalendarWriter results map to toasts: 0 is success, -1 is a write failure and
                  // -2 is missing permission; other values show nothing.
                  val re: Int = CalendarWriter.write(context, event)
                  if (re == 0) {
                    val c: Long = System.currentTimeMillis()
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = c
                    // The reminder uses the current hour and minute, taken from the same moment as
                    // the event.
                    val hh = cal[Calendar.HOUR_OF_DAY]
                    val mm = cal[Calendar.MINUTE]
                    CalendarReminder.setReminder(
                      context,
                      webModel.params.taskTheme,
                      hh.toLong(),
                      mm,
                      1
                    )
                    ToastUtils.show("日程写入成功")
                  } else if (re == -1) {
                    ToastUtils.show("写入失败")
                  } else if (re == -2) {
                    ToastUtils.show("没有权限")
                  }
                } else {
                  if (value.shouldShowRationale) {
                    ToastUtils.show("拒绝权限申请")
                  } else {
                    AppSettingsOpener.openAppSettings(context)
                  }
                }
              }
            })
        }
        "setBadgeNum" -> {
          val badgeNum = webModel.params.badgeNum
          // badgeNum must be numeric as text, or toInt throws.
          BadgeUtils.setCount((badgeNum.toString()).toInt(), context)
        }
        "setMsgBadgeNum" -> {
          (context as HomeActivity).updateBadgeCount((webModel.params.num))
        }
        "vibrate" -> VibratorUtils.vibrate(context , -1)
        "messageShellPop" -> {
            // Always answers "true" with no check.
            val script = webModel.callback + "(\"true\")"
            webView.evaluateJavascript(script) { }
        }
        "getLanguage" -> {
            val language = LanguageUtils.getLanguage(context)
            val script = webModel.callback + "(\"" + language + "\")"
            webView.evaluateJavascript(script) { }
        }
        "goToSetting" -> AppUtils.goToSetting()
        "systemShare" -> {
          // The two host methods take the arguments in a different order: WebViewActivity takes
          // webUrl before shareIcon, and HomeActivity takes shareIcon before webUrl.
          val shareTitle = webModel.params.title
          val description = webModel.params.desc
          val shareIcon = webModel.params.icon
          val webUrl = webModel.params.url
          val callback = webModel.callback
          if (context is WebViewActivity) {
              (context as WebViewActivity).showShareDialog(shareTitle, description,
              webUrl, shareIcon, callback,webView)
          } else if (context is HomeActivity) {
              (context as HomeActivity).showShareDialogFull(shareTitle, description,
              shareIcon, webUrl, callback,webView)
          }
        }
        "shareMiniProgramLinks" -> {
          // Same fields as shareMiniProgram, routed to the extended dialog in WebViewActivity or
          // the second dialog in HomeActivity.
          val wxTitle = webModel.params.title
          val wxDescription = webModel.params.desc
          val wxShareIcon = webModel.params.icon
          val wxWebUrl = webModel.params.url
          val userName = webModel.params.userName
          val wxPath = webModel.params.path
          val wxCallback = webModel.callback
          if (context is WebViewActivity) {
              (context as WebViewActivity).showExtendedShareDialog(wxTitle, wxDescription,
              wxWebUrl, wxShareIcon, userName, wxPath, wxCallback,webView)
          } else if (context is HomeActivity) {
              (context as HomeActivity).showShareDialogTwo(wxTitle, wxDescription, wxWebUrl,
              wxShareIcon, userName, wxPath, wxCallback,webView)
          }
        }
        "handleMemory" -> {
            // mode "get", in any case, reads; any other mode, including an empty one, writes value
            // under the prefixed key.
            val memoryMode = webModel.params.mode
            if ("get" == memoryMode.lowercase(Locale.getDefault())) {
                val cacheMessage = SpUtils.getString(PAGE_MEMORY_PREFIX + webModel.params.key)
                var memoryScript: String
                // A missing or empty entry answers with the string 'null', not the JavaScript null
                // value.
                if ( cacheMessage == null || "" == cacheMessage) {
                  memoryScript = webModel.callback + "('null')"
                } else {
                  // JSONObject.quote turns the stored text into a quoted and escaped JSON string
                  // literal, so abc arrives as callback("abc").
                  memoryScript = webModel.callback + "(" + JSONObject.quote(cacheMessage) + ")"
                }
                webView.evaluateJavascript(memoryScript) { }
            } else {
              SpUtils.putString(PAGE_MEMORY_PREFIX + webModel.params.key, webModel.params.value)
            }
        }
        "getCache" -> {
            var getCacheScript: String
            // Same reply format as handleMemory, but read from the single cachedValue key with no
            // page prefix.
            val s = SpUtils.getString(AppConfigKeys.cachedValue)
            if (s == null || "" == s) {
              getCacheScript = webModel.callback + "('null')"
            } else {
              getCacheScript = webModel.callback + "(" + JSONObject.quote(s) + ")"
            }
            webView.evaluateJavascript(getCacheScript) { }
        }
        "saveCache" -> {
          // The value is parsed by OrgCache before it is stored, so a throw there leaves the
          // stored value unchanged.
          OrgCache.parse(webModel.params.value)
            SpUtils.putString(AppConfigKeys.cachedValue, webModel.params.value)
        }
        "logout" -> ExitHelper.instance .exit(context )
        "openGaodMap" -> {
          // Acts only when the map package is missing: it shows a toast and opens its store page
          // when some activity can handle the URI; when the package is installed nothing happens.
          if (!AppUtils.isInstalled("com.autonavi.minimap")) {
            ToastUtils.show("您尚未安装高德地图")
            val uri = Uri.parse("market://details?id=com.autonavi.minimap")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (intent.resolveActivity(context.packageManager) != null) {
              context.startActivity(intent)
            }
          }
        }
        "openSystemMap" -> {
            val intent = Intent()
            intent.setClass(context , MapViewActivity::class.java)
            intent.putExtra("callback", webModel.callback)
            // The host must be a WebViewActivity; the picked location comes back under
            // MAP_CHOOSE_REQUEST_CODE with the callback carried in the intent.
            ActivityJumper.startForResult(context  as WebViewActivity, intent, MAP_CHOOSE_REQUEST_CODE, Bundle())
        }
        "listenInternet" -> {
            val callback: String = webModel.callback
            val script: String
            // Sends "1" when connected and "0" when not, at the time of the call only.
            if (NetworkUtils.isConnected()) {
              script = callback + "(\"1\")"
            } else {
              script = callback + "(\"0\")"
            }
            webView.evaluateJavascript(script) { }
        }
        "goToWifi" -> {
            val intent: Intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            context.startActivity(intent)
        }
        "cleanCaches" ->{
            val mCallback: String = webModel.callback
            val script = "$mCallback(\"1\")"
            // Both the app cache and the web view cache are cleared before "1" is sent.
            AppInitializer.clearCache(context)
            webView.clearCache(true)
            webView.evaluateJavascript(script) { }
        }
        "checkToken" -> {
          // While a check is in flight, new checkToken messages get no reply at all.
          if(!tokenChecking){
            tokenChecking = true
            val nowTime = System.currentTimeMillis()
            // Read once here, so the non-refresh replies send this value.
            var token = SpUtils.getString(AppConfigKeys.accessToken)
            var callback = webModel.callback
            // Only one server check per 30 s; for example, a call 10 s after a check replies with
            // the stored token at once.
            if (nowTime - lastCheckTokenTime > 30 * 1000) {
              lastCheckTokenTime = nowTime
              Observable.just( SpUtils.getString(AppConfigKeys.accessToken))
                .concatMap { s ->
                  AppConfig.getInstance().apiService.checkToken(
                    LanguageUtils.getLanguage(context),
                    s
                  )
                }
                .compose(ComposeTransformers.applySchedulers(context))
                .subscribe(object : BaseObserver<CheckTokenModel>() {
                  override fun onSuccess(model: CheckTokenModel) {
                    // An expired exp from the server leads to a refresh through retryRequest;
                    // tokenChecking stays true until that chain ends.
                    if (DateUtils.isExpired(model.exp, true)) {
                      retryRequest(webModel, context)
                    } else {
                      callback = callback + "(\"" + token + "\")"
                      webView.evaluateJavascript(callback) { }
                      tokenChecking = false
                    }
                  }

                  override fun onErrorMessage(errorMsg: String?) {
                    // An error text containing "invalid_token" also refreshes, while other errors
                    // reply with the stored token; a null errorMsg would throw at !!.
                    if (errorMsg!!.contains("invalid_token")) {
                      retryRequest(webModel, context)
                    } else {
                      callback = callback + "(\"" + token + "\")"
                      webView.evaluateJavascript(callback) { }
                      tokenChecking = false
                    }
                  }
                })
            } else {
              callback = callback + "(\"" + token + "\")"
              webView.evaluateJavascript(callback) { }
              tokenChecking = false
            }
          }
        }
        "refreshToken" -> {
          if (context != null) {
            // Three cases by time since lastRefreshTime: over 20 s checks expiry, under 2 s does
            // nothing, and 2–20 s leaves ret at 0 and refreshes.
            val nowTime = System.currentTimeMillis()
            var ret = 0
            if (nowTime - lastRefreshTime > 20 * 1000) {
              // When DateUtils reports expiry, ret stays 0 so the refresh below runs; otherwise
              // the stored token is sent back.
              if (DateUtils.isExpired(0, false)){
                ret =0
              }else{
                val token = SpUtils.getString(AppConfigKeys.accessToken)
                val script = webModel.callback + "(\"" + token + "\")"
                webView. evaluateJavascript(script) { }
                ret =1
              }
              // Updated only in the over-20 s case, so refreshes in the 2–20 s range do not move
              // the window.
              lastRefreshTime = nowTime
            } else if (nowTime - lastRefreshTime < 2 * 1000) {
              // Calls within 2 s get no reply and start no refresh.
              ret = 1
            }
            if(ret == 0){
              retryRequest(webModel, context)
            }
          }
        }
        "getTimeZone" -> {
            // The time zone string from DateUtils is sent as it is.
            val timeZone = DateUtils.timeZone()
            val script = webModel.callback + "(\"" + timeZone + "\")"
            webView.evaluateJavascript(script) { }
        }
        "openCamera" -> {
          // Same flow as the single-image path of getImages: the last captured photo is cropped
          // into the cache file and answered later through AppConfig.pickCallback.
          val process= JsPickFileProcess()
          process.requestPermissions(JAVASCRIPT_PICK_GET_IMAGE_BY_CAMERA_REQUEST_CODE, context as FragmentActivity) { hasPermission ->
              if(hasPermission){
                SpUtils.putString("imgCount", webModel.params.imgCount)
                SpUtils.putString("orgId", webModel.params.orgId)
                SpUtils.putString("memberId", webModel.params.memberId)
                SpUtils.putString("appCode", webModel.params.appCode)
                SpUtils.putString("uploadImgUrl", webModel.params.uploadImgUrl)
                AppConfig.uploadImgUrl = webModel.params.uploadImgUrl
                // The host must be a WebViewActivity for this cast.
                EasyPhotos.createCamera(context as WebViewActivity, false)
                  .setFileProviderAuthority("com.meltatec.android.file.provider") // 设置7.0+ 适配
                  .start(object : SelectCallback() {
                    override fun onCancel() {}
                    override fun onResult(selectedList: ArrayList<Photo>, isOriginal: Boolean) {
                      var filePath = ""
                      for (photo in selectedList) {
                        filePath = photo.uri.toString()
                      }
                      AppConfig.pickCallback = webModel.callback
                      val destination = Uri.fromFile(File((context as WebViewActivity).cacheDir, "uCrop.jpg"))

                      val options = UCrop.Options()

                      val uc= UCrop.of(Uri.parse(filePath), destination)
                      options.setToolbarTitle("社区积分制")
                      options.setHideBottomControls(true)
                      options.setToolbarWidgetColor(Color.parseColor("#ffffff"))

                      options.setToolbarColor(Color.parseColor("#ff282828"))
                      options.setStatusBarColor(Color.parseColor("#ff282828"))
                      uc.withOptions(options)
                      val bundle = Bundle()
                      val intent = uc.getIntent(context as WebViewActivity)
                      intent.setClass(context  as WebViewActivity, MyUCropActivity::class.java)
                      ActivityJumper.startForResult(context  as WebViewActivity, intent, UCrop.REQUEST_CROP, bundle)
                    }
                  })
              }
          }
        }
        "getToken" -> {
            val token = SpUtils.getString(AppConfigKeys.accessToken)
            // Wraps the token in single quotes, unlike the double quotes used by the other
            // branches.
            val tokenScript = webModel.callback + "('" + token + "')"
            webView.evaluateJavascript(tokenScript) { }
        }
        "openHomePage" -> {
            // The third argument true is passed only for the three tab names.
            SpUtils.putString(AppConfigKeys.homeTabName,webModel.params.homeName,true)
            SpUtils.putString(AppConfigKeys.messageTabName,webModel.params.messageName,true)
            SpUtils.putString(AppConfigKeys.myTabName,webModel.params.myName,true)
          // The tab URLs and org id are updated only when homeURL is present.
          if( webModel.params.homeURL!=null){
            SpUtils.putString(AppConfigKeys.homeTabUrl,StringUtils.sanitize(webModel.params.homeURL!!.toString()))
            SpUtils.putString(AppConfigKeys.messageTabUrl,StringUtils.sanitize(webModel.params.messageURL))
            SpUtils.putString(AppConfigKeys.myTabUrl,StringUtils.sanitize(webModel.params.myURL))
            // Removing "#/" lets the query after a hash route be parsed; for example
            // "host/#/index?orgId=7" becomes "host/index?orgId=7", which yields "7".
            SpUtils.putString(AppConfigKeys.orgIdKey,Uri.parse(webModel.params.homeURL.replace("#/","")).getQueryParameter("orgId"))
          }
          // From the organization screen, every stacked activity is finished and HomeActivity
          // opened, with the home URL built by swapping the org host for the home host in the
          // stored webUrl.
          if (context is SelectOrganizationActivity) {
            ActivityStack.getInstance().finishAll()
            val webUrl=SpUtils.getString(AppConfigKeys.webUrl)
            SpUtils.putString(AppConfigKeys.homeWebUrlKey, webUrl.replace(AppConfig.ORG_HOST_URL, AppConfig.HOME_HOST_URL))
            ActivityJumper.startActivity(context , HomeActivity::class.java)
          } else if (context !is HomeActivity) {
             // Any other host except HomeActivity marks the language as changed, maps lang to
             // "zh", "en" or "system" (the default), then finishes; that host must be a
             // WebViewActivity.
             AppConfig.languageChanged=1
             when(webModel.params.lang){
               "zh_CN"-> AppConfig.languageCode="zh"
               "en"-> AppConfig.languageCode="en"
               "system"-> AppConfig.languageCode="system"
               else->AppConfig.languageCode="system"
             }
             (context  as WebViewActivity).finish()
          }
        }
        else -> if (webModel.callback != "") {
          val callback = webModel.callback
          val script = "$callback(\"no_func\")"
          webView.evaluateJavascript(script) { }
        }
      }
    }
  }

  /**
   * Only the callback name is kept; refreshAccessToken adds the new token as the argument when it
   * succeeds.
   */
  fun retryRequest(webModel: WebModel, context: Context) {
    val script = webModel.callback
    refreshAccessToken(webModel,context,script)
  }

  /**
   * Each call counts one attempt. On error while online, retryCount 1 and 2 retry, and the third
   * failure (retryCount 3) clears the stored data and exits, so there are at most three tries. The
   * need flag is false on the first try and true after.
   */
  fun refreshAccessToken(webModel: WebModel, context: Context,callback:String){
    retryCount++

    var need = retryCount > 1
    // A new CompositeDisposable is made for every attempt, and it is not kept anywhere.
    RequestWorksUtils.refreshToken(
      context, CompositeDisposable(), need,
      object : RequestWorksUtils.ResultCallback<LoginModel> {
        override fun onSuccess(mResultModel:LoginModel) {
          // Success resets the attempt count, so the next failure chain starts again from the
          // first try.
          retryCount =0
          var script = callback

          SpUtils.putString(
            AppConfigKeys.accessToken,
             mResultModel.access_token
          )
          SpUtils.putString(
            AppConfigKeys.refreshToken,
             mResultModel.refresh_token
          )
          SpUtils.putInt(
            AppConfigKeys.expiresIn,
             mResultModel.expires_in
          )
          // expires_in is in seconds; for example 7200 gives now plus 7,200,000 ms. The product is
          // computed as an Int, so it overflows above 2,147,483 seconds.
          val expiresAt = System.currentTimeMillis() + mResultModel.expires_in * 1000
          SpUtils.putLong(
            AppConfigKeys.expiresAt,
            expiresAt
          )
          script = script + "(\"" + mResultModel.access_token + "\")"
          webView.evaluateJavascript(script) { }
          // The check guard is released only here, after the page has received the new token.
          tokenChecking = false
        }

        override fun onError(errorMsg:String?) {
          // When offline, the no-network view is shown and the guard released without a retry, and
          // retryCount keeps its value for the next chain.
          if (! NetworkUtils.isConnected()) {
            webView.setNoNetworkVisible(true)
            tokenChecking = false
          } else {
            if (retryCount <= 2) {
              retryRequest(webModel, context )
            } else {

              // After the last try fails, every stored value is cleared, logged-in is set to
              // false, and the app exits.
              SpUtils.clear()
              SpUtils.putBoolean(AppConfigKeys.isLoggedIn,false)
              ExitHelper.instance.exit(context)
            }
          }
        }
      }
    )
  }

}
