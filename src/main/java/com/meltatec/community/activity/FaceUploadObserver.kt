/*
 * Observer for the face-picture upload. A 200 response stores the returned ossKey, ossUrl and id
 * as a JSON string in AppConfig.faceUploadResult and finishes the activity. A failure shows a
 * toast chosen by the network state. Both onComplete and onErrorMessage reset AppConfig.uploading
 * to 0.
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
import java.util.concurrent.atomic.AtomicReference
import io.reactivex.disposables.CompositeDisposable
import unnamed.AppConfig
import unnamed.SpUtils
import unnamed.ToastUtils

/**
 * Observer回调
 */
class FaceUploadObserver(private val activity: Activity, private val progressBar: ProgressBar, private val scopeRef: AtomicReference<CompositeDisposable?>, scope: CompositeDisposable): BaseObserver<BaseModels<PictureModel>>(scope) {
    override fun onComplete() {
        // Only when the shared upload status reads the success value does completion hide the
        // progress bar, clear the three stored ids that FaceUploadFunction read, and dispose the
        // shared scope.
        if (PhotoSelectActivity.photoselect.uploadStatus == "成功") {
            progressBar.visibility = View.GONE
            ToastUtils.show("上传成功")
            SpUtils.putString("orgId", "")
            SpUtils.putString("appCode", "")
            SpUtils.putString("memberId", "")

            // The !! requires scopeRef to hold a scope by the time the upload completes
            // successfully.
            scopeRef.get()!!.dispose()
        }
        AppConfig.uploading = 0
    }

    override fun onSuccess(response: BaseModels<PictureModel>) {
        if (response.code == 200) {
            val data = response.datas
            // Built by string templates, so a null datas gives the literal text null in each
            // field, for example {"ossKey":"null","ossUrl":"null","id":"null"}.
            val uploadInfo = "{\"ossKey\":\"${data?.ossKey}\",\"ossUrl\":\"${data?.ossUrl}\",\"id\":\"${data?.id}\"}"
            AppConfig.faceUploadResult = uploadInfo
            ToastUtils.show(R.string.saveSuccess)
            activity.finish()
        }else {
            ToastUtils.show("返回码非200" + response.message)
        }
        progressBar.visibility = View.GONE
    }

    override fun onErrorMessage(msg: String?) {
        // Both branches show the same text when offline. They differ only when online: a non-empty
        // message gives the server-error toast, and a null or empty one gives the
        // picture-upload-failed toast.
        if ("" != msg && msg != null) {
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
        progressBar.visibility = View.GONE
        AppConfig.uploading = 0
    }
}
