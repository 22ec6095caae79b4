/*
 * Covers the photo jobs a web page starts: getImages through the system picker, openCamera through
 * the capture intent, and PhotoSelectActivity opened on its own. A single pick and a camera shot
 * each pass through the uCrop screen before the page is called. The multi-pick tests answer the
 * picker with ClipData and check the callback without a crop step. Every page-facing case matches
 * the callback's JSON array against the uploaded-object pattern, once per expected picture. A
 * broken file must be reported in its own batch and must not appear in the next one. The
 * standalone screen leaves its result as a Base64 preference, which is decoded to check the bytes.
 */
package com.meltatec.community.media

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import com.meltatec.community.activity.MyUCropActivity
import com.meltatec.community.activity.PhotoSelectActivity
import com.yalantis.ucrop.R
import com.yalantis.ucrop.view.UCropView
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** Jobs: pick photos (getImages, the PhotoSelectActivity screen) and take a photo (openCamera). */
class PhotoTest : WebPageTest() {
    /**
     * Matches one uploaded entry: an ossKey under file/<digits>/, an http ossUrl and a numeric id.
     * Callback regexes repeat it once per picture, joined by commas.
     */
    private val uploaded = """\{"ossKey":"file/\d+/[^"]+","ossUrl":"http[^"]+","id":"\d+"}"""

    /** The user crops in uCrop's screen; its result goes back to the page's screen. */
    private fun crop() {
        val crop = follow() as MyUCropActivity
        // Waits until the crop view holds the loaded bitmap, so the crop action below acts on the
        // picture.
        waitFor("the picture in the crop screen") { crop.findViewById<UCropView>(R.id.ucrop).cropImageView.viewBitmap != null }
        // Simulates tapping the crop item in the screen's menu.
        crop.onOptionsItemSelected(RoboMenuItem(R.id.menu_crop))
        waitFor("the crop") { crop.isFinishing }
        // The page screen started the crop screen for a result, so the crop result is delivered
        // back to it.
        returnResult(page, crop)
    }

    @Test
    fun onePickedPhotoIsCroppedAndUploaded() {
        openPage()
        post("""{"func":"getImages","callback":"onPicked","params":{"imgCount":"1",$upload}}""")
        // The intent the page started for a result is reused, so receiveResult answers that same
        // request.
        val picker = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // A single pick comes back as the intent's data, not as ClipData.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("photo.png"))))
        crop()
        assertTrue(called("onPicked").matches(Regex("""onPicked\(\[$uploaded]\)""")))
    }

    @Test
    fun severalPickedPhotosAreUploadedInOneCallback() {
        openPage()
        post("""{"func":"getImages","callback":"onPicked","params":{"imgCount":"3",$upload}}""")
        val picker = shadowOf(page).nextStartedActivityForResult.intent
        // Two pictures are returned although imgCount allows three. The second is a JPEG, so the
        // batch mixes formats. The clip label is empty.
        val clip = ClipData.newRawUri("", Uri.fromFile(picture("a.png")))
        clip.addItem(ClipData.Item(Uri.fromFile(picture("b.jpg", format = android.graphics.Bitmap.CompressFormat.JPEG))))
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // Both entries must arrive in one callback call, in one array.
        assertTrue(called("onPicked").matches(Regex("""onPicked\(\[$uploaded,$uploaded]\)""")))
    }

    private fun pickTwo(a: File, b: File) {
        post("""{"func":"getImages","callback":"onPicked","params":{"imgCount":"3",$upload}}""")
        val clip = ClipData.newRawUri("", Uri.fromFile(a)).apply { addItem(ClipData.Item(Uri.fromFile(b))) }
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    }

    @Test
    fun anUnreadablePhotoFailsItsBatchAndIsNotSentWithTheNext() {
        openPage()
        // The second file is 204800 zero bytes named .jpg, which no image decoder can read. It is
        // paired with a readable PNG.
        pickTwo(picture("a.png"), File(app.cacheDir, "broken.jpg").apply { writeBytes(ByteArray(200 * 1024)) })
        // the readable one is uploaded, the other is reported
        waitFor("the batch") { toast() == "图片上传失败" && PhotoSelectActivity.photoselect.uploadedPictures.size == 1 }
        // A fresh batch of two good pictures. The callback must hold exactly two entries, so
        // nothing from the failed batch is carried into it.
        pickTwo(picture("b.png"), picture("c.png"))
        assertTrue(called("onPicked").matches(Regex("""onPicked\(\[$uploaded,$uploaded]\)""")))
    }

    @Test
    fun takenPhotoIsCroppedAndUploaded() {
        openPage()
        post("""{"func":"openCamera","callback":"onTaken","params":{$upload}}""")
        val camera = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // the camera app writes its picture where it was asked to
        picture("shot.png").copyTo(File(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        // The capture result has no data intent. The app has to read the file it named in
        // EXTRA_OUTPUT.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null)
        crop()
        assertTrue(called("onTaken").matches(Regex("""onTaken\(\[$uploaded]\)""")))
    }

    /**
     * Opening the screen starts the gallery on its own. The pick is answered, and the helper waits
     * for the screen to finish, then returns the decoded bytes of the "base64" preference.
     */
    private fun pickOnScreen(file: File): ByteArray {
        val screen = open(PhotoSelectActivity::class.java)
        val gallery = shadowOf(screen).nextStartedActivityForResult.intent
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("the compression") { screen.isFinishing }
        return Base64.decode(pref("base64"), Base64.DEFAULT)
    }

    @Test
    fun photoScreenKeepsTheCompressedPickAsBase64() {
        val jpeg = pickOnScreen(picture("big.png", 1600, 1200))
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the 1600x1200 PNG was stored as JPEG.
        assertEquals(0xFF.toByte(), jpeg[0]); assertEquals(0xD8.toByte(), jpeg[1])
    }

    @Test
    fun photoScreenLeavesAGifUncompressed() {
        val noise = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        // Fills every pixel from integer arithmetic that wraps in Int, so neighbouring colours
        // differ and the GIF cannot shrink to a tiny file. TYPE_INT_RGB keeps only the low 24
        // bits.
        for (x in 0 until 200) for (y in 0 until 200) noise.setRGB(x, y, (x * 7919 + y * 104729) * 2654435761L.toInt())
        val gif = File(app.cacheDir, "moving.gif").also { ImageIO.write(noise, "gif", it) }
        // Makes sure the GIF has real content before comparing it.
        assertTrue(gif.length() > 1024)
        // Byte-for-byte equality: the screen stored the GIF exactly as picked.
        assertArrayEquals(gif.readBytes(), pickOnScreen(gif))
    }
}
