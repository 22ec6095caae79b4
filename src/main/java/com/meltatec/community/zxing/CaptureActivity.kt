package com.meltatec.community.zxing

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.meltatec.community.FaceCertification.CameraSource
import com.meltatec.community.FaceCertification.StandInCamera
import com.meltatec.community.R

/**
 * QR scanner: looks for a QR code in the back camera's frames and returns its text as the extra
 * "result" (RESULT_OK) to the screen that started it (NativeApis QRCode, request 1), with the page's
 * callback name ("callBack") it was handed.
 */
class CaptureActivity : AppCompatActivity(), CameraSource.FrameListener {

    private val camera: CameraSource = StandInCamera()
    private val reader = MultiFormatReader()
    private lateinit var preview: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        preview = findViewById(R.id.capture_preview)
        reader.setHints(mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
            DecodeHintType.TRY_HARDER to true
        ))
    }

    override fun onResume() {
        super.onResume()
        camera.start(false, this)
    }

    override fun onPause() {
        super.onPause()
        camera.stop()
    }

    override fun onFrame(frame: Bitmap) {
        if (isFinishing) return
        preview.setImageBitmap(frame)
        val text = decode(frame) ?: return
        setResult(RESULT_OK, Intent().putExtra("result", text).putExtra("callBack", intent.getStringExtra("callBack")))
        finish()
    }

    /** The text of the QR code in [frame], or null when none is found. */
    private fun decode(frame: Bitmap): String? {
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels)))
        return try {
            reader.decodeWithState(bitmap).text
        } catch (e: ReaderException) {
            null
        } finally {
            reader.reset()
        }
    }
}
