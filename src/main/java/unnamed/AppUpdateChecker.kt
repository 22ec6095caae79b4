/*
 * Runs a throttled app update check: checkUpdate fetches the server's latest and minimum version
 * at most every five minutes, compares them with the installed version name via compareVersions,
 * and may show an upgrade dialog. Below the minimum version the dialog is forced: it has no later
 * button and the check timestamp is reset so the next call checks again. Otherwise the optional
 * dialog appears at most once per reminder interval. The singleton fields are shared state:
 * checking guards overlapping requests, context feeds openMarket, and upgradeDialog is used by the
 * dialog helpers and the click listeners.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.internal.LinkedTreeMap
import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import java.util.Date

object AppUpdateChecker {
    /**
     * True while a request is in flight; every observer callback clears it, so later calls can run
     * again.
     */
    private var checking = false

    /**
     * Set by checkUpdate before the request; openMarket dereferences it, so the listeners rely on
     * a check having run first.
     */
    private var context: Context? = null
    /**
     * 1000 * 60 * 5 = 300000 ms.
     */
    private var checkIntervalMillis = 1000 * 60 * 5

    private var remindIntervalMillis = 1000 * 60 * 60 * 24 // 一天提示1次

    /**
     * Lets showUpgradeDialog avoid stacking dialogs and lets dismissDialog close the current one,
     * which it assumes is non-null.
     */
    private var upgradeDialog: Dialog? = null

    /**
     * Saving the reminder time here starts the quiet period that onSuccess checks before showing
     * the optional dialog again.
     */
    private fun dismissDialog() {
        SpUtils.put(AppConfigKeys.LAST_REMIND_TIME, Date().time.toString())
        upgradeDialog!!.dismiss()
    }

    fun checkUpdate(context: Context) {
        val lastCheck = SpUtils.get(AppConfigKeys.LAST_CHECK_TIME, "0")
        val timeNow = Date().time

        // The stored value is epoch millis as a string, and the default "0" lets the first call
        // through. Example: last check at t, now t + 240000 ms, so 240000 <= 300000 and it
        // returns.
        if ((timeNow - lastCheck.toLong()) <= checkIntervalMillis) {
            return
        }

        if (checking) {
            return
        }

        checking = true

        AppUpdateChecker.context = context

        val url = (AppConfig.baseUrl
                + "/open/platform/version?releasePlatformType=1&organizationTypeValue=group_2")

        AppConfig.getInstance().apiService.getVersion(url)
            .compose(ComposeTransformers.applySchedulers(AppUpdateChecker.context))
            .subscribe(object : BaseObserver<BaseModels<Any>>((AppUpdateChecker.context as BaseActivity).disposables) {
                override fun onError(e: Throwable) {
                    checking = false
                }

                override fun onSuccess(data: BaseModels<Any>) {
                    checking = false

                    // Written only on success, so a failed request leaves the old time and the
                    // next call retries at once.
                    SpUtils.put(AppConfigKeys.LAST_CHECK_TIME, Date().time.toString())

                    if (200 == data.code) {
                        if (data.datas is LinkedTreeMap<*, *>) {
                            val map = data.datas as LinkedTreeMap<String, String?>
                            val versionNumber = map["versionNumber"] ?: "0"
                            // A missing or empty minimum becomes "0", which any installed version
                            // meets, so no forced dialog follows.
                            val minVersionNumber = map["minVersionNumber"].run {
                                if ((this?.length ?: 0) < 1) {
                                    "0"
                                } else {
                                    this ?: "0"
                                }
                            }

                            val appVersionName = getVersionName()

                            // Nothing is shown unless the server version is strictly newer.
                            if (compareVersions(appVersionName, versionNumber) < 0) {
                                if (compareVersions(appVersionName, minVersionNumber) >= 0) { // 达到最低版本
                                    val lastTime =
                                        SpUtils.get(AppConfigKeys.LAST_REMIND_TIME, "0")
                                    val rTimeNow = Date().time

                                    // Example: last reminder 20 hours ago gives 72000000 ms, not
                                    // above 86400000, so the optional dialog is skipped.
                                    if ((rTimeNow - lastTime.toLong()) > remindIntervalMillis) {
                                        showUpgradeDialog(context, false)
                                    }
                                } else {
                                    showUpgradeDialog(context, true)
                                    // Resetting to "0" makes the next checkUpdate skip the
                                    // interval check, so a forced update is shown again on every
                                    // call.
                                    SpUtils.put(AppConfigKeys.LAST_CHECK_TIME, "0")
                                }
                            }
                        }
                    }
                }

                override fun onErrorMessage(message: String?) {
                    checking = false
                }

                override fun showError(reason: BaseObserver.ExceptionReason?) {
                    checking = false
                }
            })
    }

    private fun showUpgradeDialog(context: Context, forceUpdate: Boolean) {
        // A dialog already on screen, forced or not, is left as is.
        if (upgradeDialog != null && upgradeDialog!!.isShowing) {
            return
        }

        val view = LayoutInflater.from(context).inflate(R.layout.upgrade_view, null)
        val dialog = Dialog(context, R.style.DialogTheme)
        upgradeDialog = dialog
        upgradeDialog!!.setCanceledOnTouchOutside(false)
        upgradeDialog!!.setContentView(view)
        // The back key is consumed for both kinds of dialog, so only the later button closes an
        // optional one.
        upgradeDialog!!.setOnKeyListener(BackKeyBlocker)

        val upgradeNow: View = view.findViewById(R.id.upgrade_now)
        val upgradeLater: View = view.findViewById(R.id.upgrade_later)
        val upgradeImg: ImageView = view.findViewById(R.id.upgrade_img)
        val contentView: View = view.findViewById(R.id.upgrade_bg)

        val options = RequestOptions()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(8)))
        Glide.with(context).load(R.drawable.update_bg).apply(options).into(upgradeImg)

        upgradeNow.setOnClickListener(UpgradeNowListener(forceUpdate))
        upgradeLater.setOnClickListener(UpgradeLaterListener)

        // A forced dialog hides the later button and fixes the content height at 308 dp.
        if (forceUpdate) {
            upgradeLater.visibility = View.GONE

            val layoutParams = contentView.layoutParams
            layoutParams.height = DensityUtils.dp2px(308f)
            contentView.layoutParams = layoutParams
        }

        val window = upgradeDialog!!.window!!

        // Zero decor padding with WRAP_CONTENT width and centre gravity sizes the window to the
        // inflated layout.
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER

        window.attributes = layoutParams

        upgradeDialog!!.show()
    }

    private fun openMarket(forceUpdate: Boolean) {
        // A forced dialog stays open after the market is launched.
        if (!forceUpdate) {
            dismissDialog()
        }

        try {
            val uri = Uri.parse(("market://details?id=" + context!!.packageName))
            val marketIntent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets startActivity work when the stored context is not an activity.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context!!.startActivity(marketIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("您尚未安装任何市场，请手动到应用市场下载最新版本", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Returns negative, zero or positive. Example: "1.2" vs "1.10.0-debug" becomes [1,2,0] vs
     * [1,10,0], 2 < 10, so negative.
     */
    fun compareVersions(v1: String, v2: String): Int { // 比较版本号
        // Everything from "-debug" on is dropped, so "2.0-debug" equals "2.0".
        val cleanV1 = v1.substringBefore("-debug")
        val cleanV2 = v2.substringBefore("-debug")

        val v1List = cleanV1.split(".").toMutableList()
        if (v1List.size == 0) {
            return -1
        }

        val v2List = cleanV2.split(".").toMutableList()
        if (v2List.size == 0) {
            return 1
        }

        // The shorter list is padded with "0" parts, so "1.2" equals "1.2.0".
        if (v1List.size > v2List.size) {
            val compensation = (v1List.size - v2List.size)

            if (compensation >= 0) {
                repeat(compensation) {
                    v2List.add("0")
                }
            }
        } else if (v1List.size < v2List.size) {
            val compensation = (v2List.size - v1List.size)

            if (compensation >= 0) {
                repeat(compensation) {
                    v1List.add("0")
                }
            }
        }

        for (idx in v1List.indices) {
            // Each part must parse as an unsigned integer, so parts compare numerically, not as
            // text.
            val v1Sub = v1List[idx].toUInt()
            val v2Sub = v2List[idx].toUInt()

            val diff = v1Sub.compareTo(v2Sub)
            if (diff != 0) {
                return diff
            }
        }

        return 0
    }

    fun getVersionName(): String {
        return AppUtils.getAppVersionName()
    }

    /**
     * Carries the forced flag so openMarket knows whether to dismiss the dialog.
     */
    class UpgradeNowListener(private val forceUpdate: Boolean) : View.OnClickListener {
        override fun onClick(view: View?) {
            openMarket(forceUpdate)
        }
    }

    object UpgradeLaterListener : View.OnClickListener {
        override fun onClick(view: View?) {
            dismissDialog()
        }
    }

    object BackKeyBlocker : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // True consumes only the back key; other keys go on to the dialog.
            return KeyEvent.KEYCODE_BACK == keyCode
        }
    }
}
