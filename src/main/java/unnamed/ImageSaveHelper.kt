/*
 * Saves images (bitmaps, base64 strings, or pictures downloaded from http URLs) into shared
 * storage and makes them show up in the gallery. It has two routes. Below Android Q, files are
 * written straight into a folder under external storage and a media-scan broadcast is sent. On Q
 * and above, a MediaStore row is inserted and the image is written through the resolver's output
 * stream. The URL entry points download and decode a Bitmap, then pass it to saveBitmapToGallery
 * or saveNetBitmap; any other string is handled as base64. Success and failure are reported by
 * toasts, and several steps need MyApplication.appContext to be non-null.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.meltatec.community.MyApplication
import com.meltatec.community.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * Holds no state; every entry point is in the companion object and is called statically.
 */
class ImageSaveHelper {

    companion object {

        //获取Uri对应的图片地址
        fun getImagePathFromUri(context: Context, uri: Uri): String? {
            // Asks only for the DATA column, which holds a filesystem path; the result is null if
            // the query returns no cursor or no rows.
            val projection = arrayOf(MediaStore.MediaColumns.DATA)
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the provider does
                    // not expose DATA, and that exception reaches the caller.
                    val idx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                    return cursor.getString(idx)
                }
            }
            return null
        }

        //图片保存完毕后，扫描并保存到相册
        fun scanFileToGallery(file: File) {
            // If appContext is null, the elvis throws NullPointerException. saveBitmapToGallery
            // and saveBase64ToFile catch only IO exceptions, so the exception propagates up to
            // their caller.
            MyApplication.appContext?.run {
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)
                    )
                )
                // The success toast is shown here, so every caller that goes through this method
                // reports success without a toast of its own.
                toastMsg(getResString(R.string.saveSuccess))
            } ?: throw NullPointerException()
        }

        //保存图片，并通知系统相册，使其可见
        fun saveBitmapToGallery(bitmap: Bitmap) {
            // The folder sits directly under the external storage root. mkdir creates only this
            // one level, and if it fails, the FileOutputStream below throws FileNotFoundException
            // and the failure toast appears.
            val file = File(
                Environment.getExternalStorageDirectory(),
                "群艺积分制"
            )
            if (!file.exists()) {
                file.mkdir()
            }
            val nowTime = System.currentTimeMillis()
            // The name is the millisecond clock, for example 1234567890123.jpg, so saves made in
            // different milliseconds get different files.
            val fileName = nowTime.toString() + ".jpg"
            val f = File(file, fileName)
            try {
                val fos = FileOutputStream(f)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                // The stream is flushed and closed before the scan, so the scanner reads a
                // complete file.
                fos.flush()
                fos.close()
                scanFileToGallery(f)
            } catch (e: IOException) {
                e.printStackTrace()
                toastMsg("保存失败")
            }
        }

        //base64转图片，并保存图片，并通知系统相册，使其可见
        fun saveBase64ToMediaStore(context: Context, base64Str: String): String? {
            // Base64.decode throws IllegalArgumentException on malformed input, and nothing in
            // this method catches it.
            val bytes = Base64.decode(base64Str, Base64.DEFAULT)
            // Decoding into a Bitmap checks that the bytes are an image before any MediaStore row
            // exists, so bad data returns null with nothing inserted.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null

            val current = System.currentTimeMillis()
            val fileName = String.format(
                "qunYi_%s.png", SimpleDateFormat(
                    "yyyyMMdd-HHmmss"
                ).format(Date(current))
            )
            val values = ContentValues().apply {
                // RELATIVE_PATH exists only from Q on; on older versions the row falls back to the
                // provider's default image location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + "qunYi"
                    )
                }
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                // MediaStore date columns are in seconds, so milliseconds are divided by 1000; for
                // example, 5,500 ms becomes 5.
                put(MediaStore.Images.Media.DATE_ADDED, current / 1000)
                put(MediaStore.Images.Media.DATE_MODIFIED, current / 1000)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return null

            // The path is looked up right after the insert, before any pixels are written, and it
            // may be null even when the write succeeds.
            val filePath = getImagePathFromUri(context, uri)
            var stream: OutputStream? = null
            return try {
                stream = resolver.openOutputStream(uri)
                // The image is re-encoded as PNG whatever format the base64 held; PNG is lossless,
                // so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                filePath
            } catch (e: IOException) {
                e.printStackTrace()
                // The delete(Uri, Bundle) overload was added in API 30, so below R the inserted
                // row is left in place on failure.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    resolver.delete(uri, null)
                }
                null
            } finally {
                try {
                    stream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        //base64转图片，并保存图片，并通知系统相册，使其可见
        fun saveBase64ToMediaStoreWithToast(context: Context, base64Str: String) {
            val bytes = Base64.decode(base64Str, Base64.DEFAULT)
            // Here a decode failure or a failed insert is thrown instead of returning null;
            // saveNetImageWithContext catches these exceptions through saveBase64Image and shows
            // the failure toast.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IOException()

            val current = System.currentTimeMillis()
            val fileName = String.format(
                "qunYi_%s.png", SimpleDateFormat(
                    "yyyyMMdd-HHmmss"
                ).format(Date(current))
            )
            val values = ContentValues().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + "qunYi"
                    )
                }
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.DATE_ADDED, current / 1000)
                put(MediaStore.Images.Media.DATE_MODIFIED, current / 1000)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw NullPointerException()

            getImagePathFromUri(context, uri)
            var stream: OutputStream? = null
            try {
                stream = resolver.openOutputStream(uri)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                // Posting to the main looper makes the toast appear on the main thread, whatever
                // thread this method runs on.
                Handler(Looper.getMainLooper()).post(ToastRunnable(context))
            } catch (e: IOException) {
                e.printStackTrace()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    resolver.delete(uri, null)
                }
            } finally {
                try {
                    stream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Keeps the caller's Context only long enough to show the success toast once the main
         * looper runs it.
         */
        class ToastRunnable(private val context: Context) : Runnable {
            override fun run() {
                Toast.makeText(context, getResString(R.string.saveSuccess), Toast.LENGTH_SHORT).show()
            }
        }

        //保存网络图片
        fun saveNetBitmap(context: Context, bitmap: Bitmap) {
            // A random UUID name keeps repeated saves from overwriting each other.
            val fileName = UUID.randomUUID().toString() + ".jpg"
            try {
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    fileName
                )
                // On Q and above the image goes through MediaStore under Pictures; below Q it is
                // written to a file in the public Pictures directory.
                val outputStream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES + "/"
                        )
                    }
                    val uri = context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )!!
                    context.contentResolver?.openOutputStream(uri)
                } else {
                    FileOutputStream(file)
                }
                // use closes the stream after writing, even when compress throws.
                outputStream.use {
                    // JPEG at quality 90. When compress returns false, nothing is flushed and no
                    // toast is shown.
                    val resultState = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                    if (resultState) {
                        it?.flush()
                        toastMsg("保存成功")
                    }
                }
                // Asks the media scanner to index the Pictures path built above; the shared
                // listener ignores the result.
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(file.absolutePath),
                    arrayOf("image/jpeg"),
                    ScanCompletedListener.instance
                )
            } catch (e: Exception) {
                // Every failure here is only logged; unlike the other methods, no failure toast is
                // shown.
                Log.e("保存图片出错", "saveNetPic: ")
            }
        }

        /**
         * Stateless, so the single instance in its companion object is reused for every scan.
         */
        class ScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {
            override fun onScanCompleted(path: String?, uri: Uri?) {
                // 扫描完成后无需处理
            }

            companion object {
                val instance = ScanCompletedListener()
            }
        }

        /*
         * 保存Base64图片
         * @method saveBase64ToFile
         *
         * @param {string} base64DataStr 图片base64字符串
         *
         */
        fun saveBase64ToFile(base64DataStr: String) {
            // Everything up to the first comma is dropped, which removes a data-URI prefix such as
            // "data:image/png;base64,". With no comma, indexOf gives -1, the start index becomes
            // 0, and the whole string is kept.
            val base64 = base64DataStr.substring(base64DataStr.indexOf(",") + 1, base64DataStr.length)
            val file = File(Environment.getExternalStorageDirectory(), "群艺积分制")
            if (!file.exists()) {
                file.mkdir()
            }
            val nowTime = System.currentTimeMillis()
            val fileName = nowTime.toString() + ".png"
            val f = File(file, fileName)
            // The decoded bytes are written unchanged, so the file keeps its source format even
            // though its name ends in .png.
            val data = Base64.decode(base64, Base64.DEFAULT)
            try {
                val fos = FileOutputStream(f)
                fos.write(data)
                fos.flush()
                fos.close()
                scanFileToGallery(f)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                toastMsg("保存失败")
            } catch (e: IOException) {
                e.printStackTrace()
                toastMsg("保存失败")
            }
        }

        /*
     * 保存Base64图片，并通知系统相册，使其可见
     * @method saveBase64Image
     *
     * @param {string} base64DataStr 图片base64字符串
     *
     */
        fun saveBase64Image(base64DataStr: String, context: Context) {
            val base64 =
                base64DataStr.substring(base64DataStr.indexOf(",") + 1, base64DataStr.length)
            // On Q and above, the MediaStore path takes over, and its exceptions propagate to the
            // caller instead of showing a toast here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveBase64ToMediaStoreWithToast(context, base64)
                return
            }
            val file = File(Environment.getExternalStorageDirectory(), "群艺积分制")
            if (!file.exists()) {
                file.mkdir()
            }
            val nowTime = System.currentTimeMillis()
            val fileName = nowTime.toString() + ".png"
            val f = File(file, fileName)
            // Decoding happens outside the try, so an IllegalArgumentException from bad base64 is
            // not caught by the handlers below.
            val data = Base64.decode(base64, Base64.DEFAULT)
            try {
                val fos = FileOutputStream(f)
                fos.write(data)
                fos.flush()
                fos.close()
                // sendBroadcast returns Unit, so the elvis only fires when appContext is null. The
                // resulting NullPointerException is not caught here and skips the success toast.
                MyApplication.appContext?.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(f)
                    )
                ) ?: throw NullPointerException()
                toastMsg("已保存至相册")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                toastMsg("保存失败")
            } catch (e: IOException) {
                e.printStackTrace()
                toastMsg("保存失败")
            }
        }

        fun saveBase64ImageAndGetPath(base64DataStr: String, context: Context): String? {
            val base64 =
                base64DataStr.substring(base64DataStr.indexOf(",") + 1, base64DataStr.length)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The returned value on Q and above is the DATA path looked up from the new
                // MediaStore row, which can be null.
                return saveBase64ToMediaStore(context, base64)
            }
            val file = File(Environment.getExternalStorageDirectory(), "群艺积分制")
            if (!file.exists()) {
                file.mkdir()
            }
            val nowTime = System.currentTimeMillis()
            val fileName = nowTime.toString() + ".png"
            val f = File(file, fileName)
            val data = Base64.decode(base64, Base64.DEFAULT)
            try {
                val fos = FileOutputStream(f)
                fos.write(data)
                fos.flush()
                fos.close()
                MyApplication.appContext?.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(f)
                    )
                ) ?: throw NullPointerException()
                // Returns the path built from the storage root, the folder and the millisecond
                // name.
                return f.toString()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                toastMsg("保存失败")
            } catch (e: IOException) {
                e.printStackTrace()
                toastMsg("保存失败")
            }
            // Reached only after one of the failure toasts above.
            return null
        }

        /*
     * 保存网络图片
     * @method saveNetImage
     *
     * @param {string} url 图片网址
     *
     */
        fun saveNetImage(url: String?) {
            try {
                // A null URL becomes a NullPointerException, which the catch below turns into the
                // failure toast.
                if (url == null) throw NullPointerException()
                // startsWith("http") matches both http and https URLs; every other string is
                // treated as base64 image data.
                if (url.startsWith("http")) {
                    val connection = URL(url)
                        .openConnection() as HttpURLConnection
                    // Reading contentLength already opens the connection. If the server sends no
                    // length it is -1, and the stream keeps its default buffer size.
                    val length = connection.contentLength
                    connection.connect()
                    val input = connection.inputStream
                    val bis = if (length > 0) BufferedInputStream(input, length) else BufferedInputStream(input)
                    val bitmap = BitmapFactory.decodeStream(bis)
                    bis.close()
                    input.close()
                    // decodeStream returns null when the body is not a decodable image; nothing is
                    // saved then, and no toast is shown.
                    bitmap?.run {
                        ImageSaveHelper.saveBitmapToGallery(bitmap)
                    }
                } else {
                    // The non-URL string goes to the direct-file route, whatever the Android
                    // version.
                    saveBase64ToFile(url)
                }
            } catch (e: Exception) {
                toastMsg("保存失败")
                e.printStackTrace()
            }
        }

        fun saveNetImageWithContext(url: String?, context: Context) {
            try {
                if (url == null) throw NullPointerException()
                if (url.startsWith("http")) {
                    val connection = URL(url)
                        .openConnection() as HttpURLConnection
                    // The length is read before connect() here as well, and the buffer is sized to
                    // it only when it is positive.
                    val length = connection.contentLength
                    connection.connect()
                    val input = connection.inputStream
                    val bis = if (length > 0) BufferedInputStream(input, length) else BufferedInputStream(input)
                    val bitmap = BitmapFactory.decodeStream(bis)
                    bis.close()
                    input.close()
                    bitmap?.run {
                        ImageSaveHelper.saveNetBitmap(context, bitmap)
                    }
                } else {
                    // Unlike saveNetImage, this route switches to MediaStore on Q and above
                    // through saveBase64Image.
                    saveBase64Image(url, context)
                }
            } catch (e: Exception) {
                toastMsg("保存失败")
                e.printStackTrace()
            }
        }

        /** The callers' name for [saveNetImage]. */
        fun saveImage(url: String?) = saveNetImage(url)

        /**
         * Every toast from these methods goes through ToastUtils.show with the message text.
         */
        private fun toastMsg(msg: String) = ToastUtils.show(msg)

        /**
         * The !! throws NullPointerException when appContext is null, so callers that show
         * saveSuccess also depend on the application context being set.
         */
        private fun getResString(id: Int): String = MyApplication.appContext!!.getString(id)
    }
}
