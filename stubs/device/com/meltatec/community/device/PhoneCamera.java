// Stand-in for the phone's camera device (android.hardware.Camera), which gives no pictures under
// Robolectric: a shadow registered for every run in src/test/resources/robolectric.properties. The
// phone has a back camera (0, with a torch) and a front one (1), both upright with the phone. In
// front of the lens is the picture last put there with PhoneCamera.show(bitmap) (a face, a QR code
// ...), else a plain grey wall. A previewing camera hands it to its preview callback as an NV21
// frame when the preview starts and each time a new picture is shown; takePicture stops the preview
// and gives it as a JPEG. Callbacks come on the looper of the thread that opened the camera.
// PhoneCamera.Features declares the phone's cameras and flash to its package manager.
package com.meltatec.community.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowCamera;

@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
    private static final List<PhoneCamera> PREVIEWING = new CopyOnWriteArrayList<>();
    private static volatile Bitmap scene;

    @RealObject private Camera camera;
    private Handler handler;
    private volatile Camera.PreviewCallback callback;

    /**
     * Puts a picture in front of the lens, held there until a camera previews (2 s at most); returns
     * once every previewing camera has handed it on.
     */
    public static void show(Bitmap picture) {
        scene = picture;
        try {
            for (long end = System.currentTimeMillis() + 2000; PREVIEWING.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (PhoneCamera each : PREVIEWING) {
            each.deliver(each.handler.getLooper() != Looper.myLooper());
        }
    }

    @Resetter
    public static void reset() {
        scene = null;
        PREVIEWING.clear();
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        info.facing = id == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 0;
    }

    @Implementation
    protected static Camera open(int id) {
        Camera camera = ShadowCamera.open(id);
        PhoneCamera shadow = Shadow.extract(camera);
        Looper looper = Looper.myLooper();
        shadow.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        if (id == 0) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("flash-mode-values", "off,torch");
            camera.setParameters(parameters);
        }
        return camera;
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
    }

    @Override
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        this.callback = callback;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (!PREVIEWING.contains(this)) {
            PREVIEWING.add(this);
        }
        deliver(false);
    }

    @Override
    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        PREVIEWING.remove(this);
    }

    @Override
    @Implementation
    protected void release() {
        PREVIEWING.remove(this);
        super.release();
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = camera.getParameters().getPictureSize();
        handler.post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                picture(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 90, out);
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        });
    }

    private void deliver(boolean wait) {
        CountDownLatch handed = new CountDownLatch(1);
        handler.post(() -> {
            Camera.PreviewCallback target = callback;
            if (target != null && PREVIEWING.contains(this)) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                target.onPreviewFrame(nv21(picture(size.width, size.height)), camera);
            }
            handed.countDown();
        });
        try {
            if (wait) handed.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What the lens sees, at the given size. */
    private static Bitmap picture(int width, int height) {
        Bitmap seen = scene;
        if (seen == null) {
            Bitmap grey = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            grey.eraseColor(Color.GRAY);
            return grey;
        }
        return Bitmap.createScaledBitmap(seen, width, height, true);
    }

    /** The picture as NV21: the luma plane, then V/U pairs for each 2x2 block. */
    private static byte[] nv21(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                yuv[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = w * h + (y >> 1) * w + x;
                    yuv[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 255);
    }

    /** The phone's camera features: a back camera with a flash and a front camera. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class Features extends ShadowApplicationPackageManager {
        private static final List<String> CAMERAS = Arrays.asList(PackageManager.FEATURE_CAMERA,
                PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_CAMERA_ANY, PackageManager.FEATURE_CAMERA_FLASH);

        @Override
        @Implementation
        protected boolean hasSystemFeature(String name) {
            return CAMERAS.contains(name) || super.hasSystemFeature(name);
        }
    }
}
