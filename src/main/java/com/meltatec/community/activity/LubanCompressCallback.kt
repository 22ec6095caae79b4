/*
 * Uploads one compressed image per callback instance and, once a whole batch has answered, passes
 * the collected results to the web page. Luban calls onStart to show the progress bar, then
 * onSuccess with the compressed file, which is sent as multipart data with the stored org, app and
 * member ids. Responses collect in the shared PhotoSelectActivity.photoselect state. The instance
 * whose response fills resultMap up to the size of paths calls the page and clears that state.
 */
package com.meltatec.community.activity

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.PictureModel
import com.meltatec.community.model.WebModel
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.view.X5WebView
import java.io.File
import io.reactivex.disposables.CompositeDisposable
import unnamed.ComposeTransformers
import unnamed.AppConfig
import okhttp3.RequestBody
import top.zibin.luban.OnCompressListener
import unnamed.LanguageUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import io.reactivex.Observable
import unnamed.SpUtils
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * 图片压缩完成后上传，全部上传完成后把结果回调给前端页面
 */
class LubanCompressCallback(
    private val context: Context?,
    private val path: String,
    private val paths: ArrayList<String>,
    private val webModel: WebModel,
    private val webView: X5WebView?,
) : OnCompressListener {
    /**
     * Shows the upload progress bar; every handler in this class casts context to WebViewActivity
     * the same way.
     */
    override fun onStart() {
        //进入开始压缩状态
        (context as WebViewActivity).findViewById<ProgressBar>(ViewIds.uploadProgressBar).visibility = View.VISIBLE
    }

    override fun onSuccess(file: File) {
        // Language code sent with the upload: "english" gives en, "chinese" gives zh_CN, and
        // "system" or an empty value follows the device language (zh_CN if it contains zh, else
        // en). Any other value falls back to zh_CN.
        val v = when (SpUtils.getString("morelang")) {
            "english" -> "en"
            "chinese" -> "zh_CN"
            "system", "" -> if (LanguageUtils.currentLanguage(context).contains("zh")) "zh_CN" else "en"
            else -> "zh_CN"
        }
        //成功
        if (NetworkUtils.isConnected()) {
            PhotoSelectActivity.photoselect.fileMap[path] = file //根据path保存本地的file
            // Expected number of uploads in the batch; the batch counts as finished when resultMap
            // reaches this size.
            val picSize: Int = paths.size
            PhotoSelectActivity.photoselect.fileMap.size
            Log.i("file的顺序值", PhotoSelectActivity.photoselect.fileMap.values.toString())
            val requestBody =
                RequestBody.create(MediaType.parse("image/png"), file)
            // The form field is multipartFile and the file is labelled image/png whatever its real
            // format.
            val part = MultipartBody.Part.createFormData("multipartFile", file.name, requestBody)
            // Marks an upload as in flight; onComplete and onErrorMessage set it back to 0.
            AppConfig.uploading = 1
            // Per-upload container given to BaseObserver and disposed in onComplete once the whole
            // batch has succeeded.
            val activityScope = CompositeDisposable()
            // An empty map is wrapped so concatMap can fill in the ids read from SpUtils when the
            // request is built, then return the upload call.
            Observable.just(object : HashMap<String, String>() {})
                .concatMap { uploadParams ->
                    uploadParams.put("orgId", SpUtils.getString("orgId"))
                    uploadParams.put("appCode", SpUtils.getString("appCode"))
                    uploadParams.put("memberId", SpUtils.getString("memberId"))
                    AppConfig.getInstance().apiService.uploadImage(v, webModel.params.uploadImgUrl, part, uploadParams)
                }
                .compose(ComposeTransformers.applySchedulers(context))
                .subscribe(object : BaseObserver<BaseModels<PictureModel?>>(activityScope) {
                    public override fun onSuccess(result: BaseModels<PictureModel?>) {
                        // Only code 200 counts; keyed by the part, each successful upload adds one
                        // resultMap entry, and the new size picks the list slot.
                        if (result.code == 200) {
                            PhotoSelectActivity.photoselect.resultMap[part] = result.datas.toString()
                            val size = PhotoSelectActivity.photoselect.resultMap.size
                            val value =
                                "{\"ossKey\":\"${result.datas?.ossKey}\",\"ossUrl\":\"${result.datas?.ossUrl}\",\"id\":\"${result.datas?.id}\"}"
                            // Results are placed by arrival order: the third response to arrive
                            // makes size 3 and goes to index 2, whichever picture it was.
                            PhotoSelectActivity.photoselect.pathList.add(size - 1, value)
                            Log.i("list的顺序值", PhotoSelectActivity.photoselect.pathList[size - 1])
                            PhotoSelectActivity.photoselect.currentPath = ""
                            var strList = ""
                            // With two paths, the second successful response makes size 2, so this
                            // instance marks the batch done and reports to the page.
                            if (picSize == size) {
                                PhotoSelectActivity.photoselect.currentPath = "成功"
                                if (PhotoSelectActivity.photoselect.pathList.size > 0) {
                                    for (key in PhotoSelectActivity.photoselect.pathList) {
                                        strList += (key + ",")
                                    }
                                    // Drops the trailing comma, so entries A and B become "A,B".
                                    strList = strList.substring(0, strList.length - 1)
                                }
                                //页面回调
                                val callback: String = webModel.callback + "([" + strList + "])"
                                // Runs, for example, cb([A,B]) in the page when webModel.callback
                                // is cb; the script's result is ignored.
                                webView!!.evaluateJavascript(callback) {}
                                Log.i("返回前端", strList)
                                PhotoSelectActivity.photoselect.pathList.clear()
                                PhotoSelectActivity.photoselect.resultMap.remove(part)
                                PhotoSelectActivity.photoselect.resultMap.clear()
                            }
                        } else {
                            //失败
                            ToastUtils.show("错误码：" + result.code.toString() + result.message)
                        }
                        (context as WebViewActivity).findViewById<ProgressBar>(ViewIds.uploadProgressBar).visibility = View.GONE
                    }

                    override fun onComplete() {
                        // Only the instance that finished the batch hides the bar, blanks the
                        // stored ids and disposes its scope, but every instance resets the
                        // uploading flag.
                        if (PhotoSelectActivity.photoselect.currentPath == "成功") {
                            (context as WebViewActivity).findViewById<ProgressBar>(ViewIds.uploadProgressBar).visibility = View.GONE
                            ToastUtils.show("上传成功")
                            SpUtils.putString("orgId", "")
                            SpUtils.putString("appCode", "")
                            SpUtils.putString("memberId", "")
                            activityScope.dispose()
                        }
                        AppConfig.uploading = 0
                    }

                    override fun onErrorMessage(msg: String) {
                        // Offline always gives the network toast; otherwise a non-empty message
                        // gives the server error toast and an empty one the generic failure toast.
                        if (msg != "") {
                            if (!NetworkUtils.isConnected()) {
                                ToastUtils.show("网路状况太差，请检查网络后重试\n上传失败")
                            } else {
                                ToastUtils.show("请求失败，服务器响应异常")
                            }
                        } else {
                            if (!NetworkUtils.isConnected()) {
                                ToastUtils.show("网路状况太差，请检查网络后重试\n上传失败")
                            } else {
                                ToastUtils.show("图片上传失败")
                            }
                        }
                        (context as WebViewActivity).findViewById<ProgressBar>(ViewIds.uploadProgressBar).visibility = View.GONE
                        AppConfig.uploading = 0
                    }
                })
            // The file entry is removed, and the whole fileMap cleared, right after subscribing.
            PhotoSelectActivity.photoselect.fileMap.remove(path) //根据path移除本地的file
            PhotoSelectActivity.photoselect.fileMap.clear()
        } else {
            //进度停止
            (context as WebViewActivity).findViewById<ProgressBar>(ViewIds.uploadProgressBar).visibility = View.GONE
            ToastUtils.show("网路状况太差，请检查网络后重试\n上传失败")
        }
    }

    /**
     * Compression errors change nothing: no toast, and the bar and the shared state stay as they
     * are.
     */
    override fun onError(e: Throwable) {
    }
}
