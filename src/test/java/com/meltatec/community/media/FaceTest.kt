/*
 * Drives the face-certification job from the page: the page posts recgFaceCamera over the bridge,
 * the test follows into FaceCertificateActivity, shows the fake camera a drawn picture and presses
 * the shutter. With one face the success toast appears, upload closes the screen, and the screen's
 * result reaches the page as an onFace call. The test then downloads the stored file through that
 * call's ossUrl and checks its size. With two faces the refusal toast appears and the upload
 * button stays hidden. A third case denies every requested permission and checks that both camera
 * buttons leave the screen open.
 */
package com.meltatec.community.media

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.meltatec.community.FaceCertification.FaceCertificateActivity
import com.meltatec.community.R
import com.meltatec.community.device.PhoneCamera
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.net.Proxy
import java.net.URL
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job: face certification (recgFaceCamera): one face is uploaded and sent to the page, else the screen asks again. */
class FaceTest : WebPageTest() {

    /** A camera picture with [faces] skin-coloured faces on a dark, grainy wall. */
    private fun faces(faces: Int): Bitmap {
        // The fixed seed gives the same grain on every run. Grey levels fall in 0..59, with blue
        // raised by 20, so the wall stays dark against the skin tone.
        val random = java.util.Random(7)
        val b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
        for (x in 0 until 480) for (y in 0 until 640) random.nextInt(60).let { b.setPixel(x, y, Color.rgb(it, it, it + 20)) }
        val skin = Paint().apply { color = Color.rgb(230, 180, 140) }
        // Each oval is 180 wide and 240 tall. Face 0 spans x 40..220 and face 1 spans 260..440, so
        // two faces fit side by side in the 480-pixel width without touching.
        Canvas(b).apply { for (i in 0 until faces) drawOval(40f + i * 220, 200f, 220f + i * 220, 440f, skin) }
        return b
    }

    private fun photograph(faces: Int): FaceCertificateActivity {
        openPage()
        post("""{"func":"recgFaceCamera","callback":"onFace","params":{$upload}}""")
        // The cast fails the test if the bridge opened any screen other than the face screen.
        val screen = follow() as FaceCertificateActivity
        PhoneCamera.show(faces(faces))
        idle()
        press(screen.findViewById(R.id.take_photo_button))
        return screen
    }

    @Test
    fun oneFaceIsUploadedAndSentToThePage() {
        val screen = photograph(1)
        assertEquals(app.getString(R.string.face_succe), toast())
        press(screen.findViewById(R.id.upload))
        waitFor("the upload") { screen.isFinishing }
        returnResult(page, screen)
        // The page must get a one-element array. Group 1 captures ossUrl so the stored picture can
        // be fetched back.
        val sent = Regex("""onFace\(\[\{"ossKey":"file/\d+/[^"]+","ossUrl":"(http[^"]+)","id":"\d+"}]\)""").matchEntire(script()!!)!!
        // Proxy.NO_PROXY opens the URL directly, ignoring any proxy set on the machine.
        val stored = URL(sent.groupValues[1]).openConnection(Proxy.NO_PROXY).getInputStream().use { it.readBytes() }
        // The limit is 30 * 1024 = 30720 bytes. The message shows the real size when the check
        // fails.
        assertTrue("${stored.size} bytes", stored.size <= 30 * 1024)
    }

    @Test
    fun cameraButtonsDoNothingWhenStorageIsRefused() {
        val screen = open(FaceCertificateActivity::class.java)
        val asked = shadowOf(screen).lastRequestedPermission
        // Answers every permission in the screen's last request with PERMISSION_DENIED, using an
        // array sized from that request.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle() // refused for good: the app's settings open, and the user comes back without granting
        press(screen.findViewById(R.id.take_photo_button))
        press(screen.findViewById(R.id.switch_button))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun twoFacesAreRefused() {
        val screen = photograph(2)
        assertEquals(app.getString(R.string.face_nosucce), toast())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.upload).visibility)
    }
}
