/*
 * Receives the EasyPhotos result from AlbumLaunchHandler's camera launch and passes it to a UCrop
 * crop screen. It keeps the last photo's URI, stores the web callback in AppConfig.pickCallback
 * and sets a fixed output file in the activity cache. It then styles the crop toolbar and starts
 * MyUCropActivity with UCrop.REQUEST_CROP.
 */
package com.meltatec.community.jswebview

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.community.activity.MyUCropActivity
import com.meltatec.community.activity.WebViewActivity
import com.yalantis.ucrop.UCrop
import java.io.File
import unnamed.ActivityJumper
import com.huantansheng.easyphotos.callback.SelectCallback
import unnamed.AppConfig

class ImageCropCallback(
    private val handler: AlbumLaunchHandler

) : SelectCallback() {
    /**
     * Cancelling leaves pickCallback unchanged and starts no crop.
     */
    override fun onCancel() {}
    override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
        var realFilePathFromUri = ""
        // Only the last photo's URI survives the loop; for example, three photos yield the third
        // one's URI.
        for (p in photos) {
            realFilePathFromUri = p.uri.toString()
        }
        AppConfig.pickCallback = handler.webModel.callback
        //裁剪图片路径
        val photoName = "uCrop.jpg"//ucrop  是图片的命名
        // The output name is fixed, so each crop overwrites the previous uCrop.jpg in cacheDir.
        val destination = File((handler.apis.context as WebViewActivity).cacheDir, photoName)//设置保存的路径及文件名
        val destinationFileUri = Uri.fromFile(destination)
        //构建裁剪配置--------------------------------
        val options = UCrop.Options()
        val uCrop = UCrop.of(Uri.parse(realFilePathFromUri), destinationFileUri)
        options.setToolbarTitle("社区积分制")
        options.setHideBottomControls(true)
        //设置字体颜色
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
        //设置标题栏颜色
        options.setToolbarColor(Color.parseColor("#ff282828"))
        //设置状态栏颜色
        options.setStatusBarColor(Color.parseColor("#ff282828"))
        uCrop.withOptions(options)

        val bundle = Bundle()
        val intent =uCrop.getIntent(handler.apis.context as WebViewActivity)
        //设置进入裁剪页面
        intent.setClass(handler.apis.context as WebViewActivity, MyUCropActivity::class.java)
        ActivityJumper.startForResult(
            handler.apis.context as WebViewActivity, intent,
            UCrop.REQUEST_CROP, bundle
        )
    }
}
