/*
 * Handles the outcome of a picture upload for the calling activity. A success with code 200 stores
 * a JSON summary in AppConfig.faceUploadResult and closes the activity, other codes toast the
 * server message, and errors toast a message chosen by connectivity. Both the success and error
 * paths hide the progress bar, and both completion and error reset AppConfig.uploading to 0.
 */
package com.meltatec.community.activity

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import com.meltatec.community.R
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.PictureModel
import com.meltatec.community.utlis.NetworkUtils
import unnamed.AppConfig
import unnamed.SpUtils
import unnamed.ToastUtils
import io.reactivex.disposables.CompositeDisposable

class PictureUploadObserver(
    private val activity: Activity,
    private val bar: ProgressBar,
    private val uploadScope: CompositeDisposable,
    disposables: CompositeDisposable
) : BaseObserver<BaseModels<PictureModel>>(disposables) {

    override fun onSuccess(datas: BaseModels<PictureModel>) {
        if (datas.code == 200) {
            // The JSON is built by string concatenation, so a null field becomes the quoted text
            // null, as in "ossKey":"null".
            AppConfig.faceUploadResult = "{\"ossKey\":\"" + datas.datas?.ossKey + "\",\"ossUrl\":\"" + datas.datas?.ossUrl + "\",\"id\":\"" + datas.datas?.id + "\"}"
            ToastUtils.showToast(R.string.saveSuccess)
            activity.finish()
        } else {
            ToastUtils.showToast("返回码非200" + datas.message)
        }
        bar.visibility = View.GONE
    }

    /**
     * Only when the upload state reads 成功 are the stored orgId, appCode and memberId blanked and
     * uploadScope.dispose() called.
     */
    override fun onComplete() {
        if("成功"==PhotoSelectActivity.photoselect.uploadStatus){
            bar.visibility = View.GONE
            ToastUtils.showToast("上传成功")
            SpUtils.putString("orgId","")
            SpUtils.putString("appCode","")
            SpUtils.putString("memberId","")
            uploadScope.dispose()
        }
        // This reset runs whether or not the status check above passed.
        AppConfig.uploading = 0
    }

    override fun onErrorMessage(message: String?) {
        // When offline, both branches show the same toast. The message only changes which online
        // text appears and is never shown itself.
        if (message == "" || message == null) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showToast("网路状况太差，请检查网络后重试\n上传失败")
            } else {
                ToastUtils.showToast("图片上传失败")
            }
        } else {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showToast("网路状况太差，请检查网络后重试\n上传失败")
            } else {
                ToastUtils.showToast("请求失败，服务器响应异常")
            }
        }
        bar.visibility = View.GONE
        AppConfig.uploading = 0
    }

}
