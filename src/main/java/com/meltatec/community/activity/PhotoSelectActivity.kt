/*
 * Picks one image from the system picker, resolves the returned Uri to a file path, compresses it
 * with Luban into an external-storage folder, saves the compressed file as Base64 under the
 * SpUtils key "base64" and closes. The nested photoselect companion handles a separate flow: it
 * compresses a list of paths and uploads each result as a multipart part through the app's API
 * service. It collects the server's ossKey/ossUrl/id objects in static lists shared across calls.
 * Once the number of successful responses equals the list size, it passes them as a JSON array to
 * the web page's callback. AppConfig.uploading is set to 1 while a request runs and back to 0 on
 * error or completion.
 */
package com.meltatec.community.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.meltatec.community.R
import com.meltatec.community.base.BaseActivity
import com.meltatec.community.base.BaseObserver
import com.meltatec.community.model.BaseModels
import com.meltatec.community.model.PictureModel
import com.meltatec.community.model.WebModel
import com.meltatec.community.networks.HashMapNull
import com.meltatec.community.utlis.NetworkUtils
import com.meltatec.community.view.X5WebView
import com.tencent.smtt.sdk.ValueCallback

import top.zibin.luban.Luban

import unnamed.AppConfig
import unnamed.ComposeTransformers
import top.zibin.luban.OnCompressListener
import unnamed.LanguageUtils
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import io.reactivex.Observable
import top.zibin.luban.CompressionPredicate
import okhttp3.RequestBody
import unnamed.SpUtils
import unnamed.ToastUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigDecimal

class PhotoSelectActivity : BaseActivity() {
    /**
     * Request code given to startActivityForResult in openGallery and matched in onActivityResult,
     * where the parameter of the same name shadows it and this.requestCode is needed.
     */
    val requestCode = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_select
    }

    /**
     * Luban filter predicate: true only for a non-empty path whose lower-cased form does not end
     * in ".gif", so GIFs and empty paths are not compressed; the companion holds one shared
     * instance.
     */
    class NonGifFilter : CompressionPredicate {
        companion object {
            val instance = NonGifFilter()
        }

        override fun apply(path: String?): Boolean {
            return !(TextUtils.isEmpty(path) || path!!.toLowerCase().endsWith(".gif"))
        }

    }

    /**
     * Divides the byte count by 1048576 to two decimals, rounding up, and uses MB only when that
     * exceeds 1, otherwise KB. Example: 3145728 gives 3.0MB; 512000 gives 0.49, which is not over
     * 1, so 500.0KB; exactly 1048576 gives 1.0 and falls through to 1024.0KB.
     */
    fun formatSize(size: Long): String {
        val number = BigDecimal(size)
        var result = number.divide(BigDecimal("1048576"), 2, BigDecimal.ROUND_UP).toFloat()
        return if (result > 1) "${result}MB"
        else "${number.divide(BigDecimal("1024"), 2, BigDecimal.ROUND_UP).toFloat()}KB"

    }

    /**
     * 获取真实路径
     */
    fun getDataColumn(uri: Uri, selection: String?): String? {
        var path: String? = null
        // Reads the DATA column of the first row only; the result is null when the query returns
        // no cursor or no rows.
        val cursor = contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * 压缩长度目录
     */
    fun getCompressDir(): String {
        // Builds "<external storage>/Luban/" and creates it; the mkdirs result is not checked, so
        // the same path is returned whether the folder already existed or was just made.
        val gallery = Environment.getExternalStorageDirectory().toString() + "/Luban/"
        val f = File(gallery)
        f.mkdirs()
        return gallery
    }

    /**
     * 图片路径
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun handleImageIntent(data: Intent) {
        var imagePath: String? = null
        val uri = data.data
        // Document Uris from the picker are resolved by their provider authority; other
        // authorities leave imagePath null.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if (uri != null) {
                when (uri.authority) {
                    "com.android.providers.media.documents" -> {
                        // Media document ids have the form "type:id", e.g. "image:42" gives the
                        // selection "_id=42" against the external images table.
                        val id = docId.split(":")[1]
                        val selection = MediaStore.Images.Media._ID + "=" + id
                        imagePath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
                    }
                    "com.android.providers.downloads.documents" -> {
                        // Newer systems name a download "raw:<path>" or "msf:<media id>" instead of a number
                        if (docId.startsWith("raw:")) {
                            // A "raw:" id already carries the file path, so dropping the
                            // four-character prefix yields it directly.
                            imagePath = docId.substring(4)
                        } else if (docId.startsWith("msf:")) {
                            // An "msf:" id is a media id, looked up by appending it to the
                            // external images Uri.
                            imagePath = getDataColumn(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, docId.substring(4).toLong()), null)
                        } else {
                            // A plain numeric download id is appended to the public downloads Uri
                            // and resolved through the same DATA column query.
                            val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId)!!)
                            imagePath = getDataColumn(contentUri, null)
                        }
                    }
                }

            }
        } else if (uri != null) {
            // Scheme comparison ignores case; a Uri with any other scheme leaves imagePath null,
            // and compressImage still runs with it.
            if ("content".equals(uri.scheme, true)) {
                imagePath = getDataColumn(uri, null)
            } else if ("file".equals(uri.scheme, true)) {
                imagePath = uri.path
            }
        }
        //imagePath是压缩前路径
        compressImage(imagePath)
    }

    /**
     * 转base64
     */
    fun fileToBase64(path: String?): String? {
        // Returns null for a null or empty path and also when reading fails, since every exception
        // is caught and only logged.
        var base64: String? = null
        if (TextUtils.isEmpty(path))
            return null
        var outfile: FileInputStream? = null
        try {
            outfile = FileInputStream(path);
            // The buffer is sized from available(), and the whole file is read into it in one
            // call.
            val buffer = ByteArray(outfile.available())
            outfile.read((buffer))
            // NO_WRAP keeps the encoded string free of line breaks.
            val flags = Base64.NO_WRAP
            base64 = Base64.encodeToString(buffer, flags)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The stream is closed whether or not encoding succeeded; a failing close is only
            // logged.
            try {
                outfile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return base64
    }


    /**
     * 图片压缩
     */
    fun compressImage(legacyImagePath: String?) {
        // ignoreBy(1) sets Luban's size threshold for compression, the target folder comes from
        // getCompressDir, and NonGifFilter keeps GIFs out.
        var compressedImagePath: String? = null
        Luban.with(this)
            .load(legacyImagePath)
            .ignoreBy(1)
            .setTargetDir(getCompressDir())
            .filter(NonGifFilter.instance)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    compressedImagePath = file.path
                    // The formatted size is only logged.
                    var fileSize = getFileSize(compressedImagePath)
                    Log.i("", fileSize.toString())
                    // The compressed file is stored as Base64 under the "base64" key, and the same
                    // string is shown in the success toast.
                    SpUtils.putString("base64", fileToBase64(file.path))
                    ToastUtils.show("压缩成功${fileToBase64(file.path)}")
                    // The activity closes only after a successful compression.
                    finish()
                }

                override fun onStart() {}

                // Compression errors are ignored, so the activity stays open with no message.
                override fun onError(e: Throwable) {}
            }).launch()
    }

    /**
     * 打开相册
     */
    fun openGallery() {
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "image/*"
        startActivityForResult(intent, requestCode)
    }

    /**
     * The size comes from FileInputStream.available(); when the file cannot be opened, size stays
     * 0 and the result is "0.0KB".
     */
    fun getFileSize(path: String?): String {
        var fs: FileInputStream? = null
        var size: Int = 0
        val file1 = File(path)
        try {
            fs = FileInputStream(file1)
            size = fs.available()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fs?.close()
        }
        return formatSize(size.toLong())
    }


    /**
     * 返回结果
     */
    @SuppressLint("ObsoleteSdkInt")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, other request codes and null data do nothing, and the activity stays
        // open until the back key closes it.
        if (requestCode == this.requestCode && resultCode == RESULT_OK){
            if (data != null) {
                handleImageIntent(data)
            }
        }

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {

    }

    /**
     * Launching the picker here starts the whole single-image flow.
     */
    override fun initData() {
        openGallery()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the activity and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 1 is handled: a grant of the first permission reopens the picker, and
        // anything else shows a toast.
        when (requestCode) {
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                openGallery()
            } else {
                Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Holder for the static batch-upload state and compressAll; every field lives in the
     * companion, so all callers share it.
     */
    class photoselect {
        companion object {
            //上传状态
            var uploadStatus: String = "";

            //字典类型集合
            val partResults = HashMap<MultipartBody.Part, String>()
            /**
             * Maps a source path to its compressed file, filled just before the upload is
             * subscribed and emptied right after.
             */
            val pendingFiles = HashMap<String, File>()
            /**
             * JSON object strings for successful uploads, indexed in the order responses arrive;
             * they are joined into one array once every file has succeeded.
             */
            val uploadedPictures = ArrayList<String>()

            //总队列
            @SuppressLint("CheckResult")
            fun compressAll(
                context: Context?,
                listpath: ArrayList<String>,
                view: X5WebView?,
                webModel: WebModel
            ) {

                Log.i("压缩前的顺序列表", listpath.toString())
                // Each path is compressed and uploaded on its own, and the callbacks below keep
                // per-path values in their closure: path, total and part.
                for (path in listpath) {
                    Log.i("开始压缩的顺序", path)

                    //先压缩好 然后上传
                    Luban.with(context)
                        .load(path)
                        .ignoreBy(100)
                        .setCompressListener(object : OnCompressListener {
                            // context must be a WebViewActivity for these casts, since each
                            // callback looks up its uploadProgressBar.
                            override fun onStart() {
                                (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar).visibility =
                                    View.VISIBLE
                            }

                            override fun onSuccess(file: File) {
                                // Language sent with the upload: "english" gives en, "chinese"
                                // gives zh_CN, and "system" or empty uses the device language
                                // (zh_CN if it contains "zh", else en). Any other stored value
                                // keeps the zh_CN default; trim on these literals changes nothing.
                                var language: String = "zh_CN"
                                val morelang = SpUtils.getString("morelang")
                                when (morelang) {
                                    "english".trim() -> {
                                        language = "en"
                                    }
                                    "chinese".trim() -> {
                                        language = "zh_CN"

                                    }
                                    "system".trim() -> {
                                        val lang = LanguageUtils.getLanguage(context)
                                        language = if (lang.contains("zh")) {
                                            "zh_CN"
                                        } else {
                                            "en"
                                        }
                                    }
                                    "".trim() -> {
                                        val lang = LanguageUtils.getLanguage(context)
                                        language = if (lang.contains("zh")) {
                                            "zh_CN"
                                        } else {
                                            "en"
                                        }
                                    }
                                }
                                // When offline, nothing is uploaded for this file; the bar is
                                // hidden and a toast is shown instead.
                                if (NetworkUtils.isConnected()) {
                                    pendingFiles.put(path, file)
                                    // total is the full list size, used later to detect the last
                                    // successful response.
                                    val total = listpath.size
                                    val size2 = pendingFiles.size
                                    Log.i("file的顺序值", pendingFiles.values.toString())
                                    // The body is labelled image/png whatever the file format, and
                                    // is sent as the form field "multipartFile" under the
                                    // compressed file's name.
                                    val requestBody: RequestBody =
                                        RequestBody.create(MediaType.parse("image/png"), file)
                                    val part = MultipartBody.Part.createFormData(
                                        "multipartFile",
                                        file.name,
                                        requestBody
                                    )
                                    AppConfig.uploading = 1
                                    // Handed to BaseObserver and disposed only in onComplete after
                                    // the whole batch succeeds.
                                    val request = CompositeDisposable()

                                    // The anonymous HashMapNull is filled with orgId, appCode and
                                    // memberId from SpUtils inside concatMap, then sent with
                                    // language, the upload URL from webModel and the part.
                                    Observable.just(object : HashMapNull() {

                                    }).concatMap { integer: HashMapNull ->
                                        integer["orgId"] = (SpUtils.getString("orgId"))
                                        integer["appCode"] = (SpUtils.getString("appCode"))
                                        integer["memberId"] = (SpUtils.getString("memberId"))
                                        val service = AppConfig.getInstance().apiService
                                        service.uploadImage(
                                            language,
                                            webModel.params.uploadImgUrl,
                                            part,
                                            integer
                                        )
                                    }.compose(ComposeTransformers.applySchedulers(context)).subscribe(
                                        object : BaseObserver<BaseModels<PictureModel>>(request) {
                                            override fun onSuccess(it: BaseModels<PictureModel>) {

                                                // Only code 200 counts toward completion; any other
                                                // code shows a toast with the code and message.
                                                if (it.code == 200) {


                                                    // partResults is keyed by part, so its size is the
                                                    // running count of successes, used both as the list
                                                    // index and to detect completion.
                                                    partResults[part] = it.datas.toString()
                                                    val size = partResults.size
                                                    val any = it.datas

                                                    // Builds one JSON object by concatenation with each
                                                    // value inserted as-is, e.g.
                                                    // {"ossKey":"k","ossUrl":"u","id":"7"}; a null field
                                                    // becomes the text null inside quotes.
                                                    val s = "{" +
                                                            "\"ossKey\":\"" + any?.ossKey + "\"," +
                                                            "\"ossUrl\":\"" + any?.ossUrl + "\"," +
                                                            "\"id\":\"" + any?.id + "\"" + "}"
                                                    // With three paths, the first response to arrive has
                                                    // size 1 and goes to index 0, the second to 1 and
                                                    // the third to 2.
                                                    uploadedPictures.add(size - 1, s)
                                                    Log.i("list的顺序值", uploadedPictures[size - 1])
                                                    uploadStatus = ""
                                                    // On the last success, e.g. the third of three,
                                                    // status is set and the objects are joined with
                                                    // commas, producing callback([{...},{...},{...}]).
                                                    if (total == size) {
                                                        uploadStatus = "成功"
                                                        var jg: String = ""
                                                        if (uploadedPictures.size > 0) {
                                                            for (picture in uploadedPictures) {
                                                                jg += "$picture,"
                                                            }
                                                            // Drops the trailing comma left by the loop.
                                                            jg = jg.substring(0, jg.length - 1)


                                                        }
                                                        val myjs =
                                                            webModel.callback + "(" + "[" + jg + "])";
                                                        // view must be non-null by the time the batch
                                                        // completes.
                                                        view!!.evaluateJavascript(
                                                            myjs,
                                                            ValueCallback {

                                                            })
                                                        Log.i("返回前端", jg)
                                                        // The shared results are emptied so the next batch
                                                        // starts counting from zero.
                                                        uploadedPictures.clear()
                                                        partResults.remove(part)
                                                        partResults.clear()
                                                    }
                                                } else {
                                                    ToastUtils.show("错误码：${it.code}${it.message}")
                                                }
                                                (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar).visibility =
                                                    View.GONE
                                            }

                                            // The toast depends on connectivity and on whether the
                                            // message is empty; uploading is reset so another
                                            // upload can start.
                                            override fun onErrorMessage(message: String) {
                                                if (message != "") {
                                                    if (!NetworkUtils.isConnected()) {
                                                        ToastUtils.show("网路状况太差，请检查网络后重试\n上传失败")
                                                    } else {
                                                        ToastUtils.show("请求失败，服务器响应异常")
                                                    }
                                                } else
                                                    if (!NetworkUtils.isConnected()) {
                                                        ToastUtils.show("网路状况太差，请检查网络后重试\n上传失败")
                                                    } else {
                                                        ToastUtils.show("图片上传失败")
                                                    }
                                                (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar).visibility =
                                                    View.GONE
                                                AppConfig.uploading = 0
                                            }

                                            // Only a completed batch hides the bar, shows the
                                            // success toast, blanks the three SpUtils ids and
                                            // disposes the request; uploading is reset in every
                                            // case.
                                            override fun onComplete() {
                                                if (uploadStatus == "成功") {
                                                    (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar).visibility =
                                                        View.GONE
                                                    ToastUtils.show("上传成功")
                                                    SpUtils.putString("orgId", "")
                                                    SpUtils.putString("appCode", "")
                                                    SpUtils.putString("memberId", "")
                                                    request.dispose()
                                                }

                                                AppConfig.uploading = 0
                                            }
                                        })
                                    // The pending entry is removed as soon as the upload is
                                    // subscribed, before any response, and the whole map is then
                                    // cleared.
                                    pendingFiles.remove(path)
                                    pendingFiles.clear()
                                } else {
                                    (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar).visibility =
                                        View.GONE
                                    ToastUtils.show("网路状况太差，请检查网络后重试\n" + "上传失败")
                                }
                            }

                            // A compression failure hides the bar and shows a toast; that file is
                            // not uploaded.
                            override fun onError(e: Throwable) {
                                (context as WebViewActivity).findViewById<ProgressBar>(R.id.uploadProgressBar).visibility =
                                    View.GONE
                                ToastUtils.show("图片上传失败")
                            }

                        }).launch()
                }
                // The shared collections are emptied once the loop has launched every compression.
                pendingFiles.clear()
                partResults.clear()
                uploadedPictures.clear()
            }

        }
    }



}
