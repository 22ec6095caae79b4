package com.meltatec.community.zxing

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.meltatec.community.FaceCertification.CameraPreviewMpm

/**
 * QR scanner: looks for a QR code in the back camera's preview frames and returns its text as the
 * extra "result" (RESULT_OK) to the screen that started it (NativeApis QRCode, request 1), with the
 * page's callback name ("callBack") it was handed.
 */
class CaptureActivity : AppCompatActivity(), CameraPreviewMpm.FrameListener {

    private val reader = MultiFormatReader()
    private lateinit var preview: CameraPreviewMpm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reader.setHints(mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
            DecodeHintType.TRY_HARDER to true
        ))
        preview = CameraPreviewMpm(this, false, this)
        setContentView(preview)
    }

    override fun onResume() {
        super.onResume()
        preview.resume()
    }

    override fun onPause() {
        super.onPause()
        preview.pause()
    }

    /** On the camera thread: the text of a QR code in the frame ends the scan. */
    override fun onFrame(nv21: ByteArray, width: Int, height: Int) {
        val text = decode(nv21, width, height) ?: return
        runOnUiThread {
            if (!isFinishing) {
                setResult(RESULT_OK, Intent().putExtra("result", text).putExtra("callBack", intent.getStringExtra("callBack")))
                finish()
            }
        }
    }

    /** The text of the QR code in the frame's luma, or null when none is found. */
    private fun decode(nv21: ByteArray, width: Int, height: Int): String? {
        val bitmap = BinaryBitmap(HybridBinarizer(PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false)))
        return try {
            reader.decodeWithState(bitmap).text
        } catch (e: ReaderException) {
            null
        } finally {
            reader.reset()
        }
    }
}
