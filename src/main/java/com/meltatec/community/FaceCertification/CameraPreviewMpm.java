package com.meltatec.community.FaceCertification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.ResultCallback;

/**
 * The camera preview of FaceCertificateActivity and of the QR scanner: the front (or back) camera,
 * opened on a camera thread of its own, whose preview frames it shows and hands to a frame listener;
 * capture() takes the picture into a JPEG file. A taken picture stays on screen until reset().
 */
@SuppressWarnings("deprecation") // android.hardware.Camera: the camera API of the app's devices
public class CameraPreviewMpm extends View implements Camera.PreviewCallback {

    public static boolean flashOn = false;

    /** Each preview frame as the camera gives it (NV21), on the camera thread (the QR scanner). */
    public interface FrameListener {
        void onFrame(byte[] nv21, int width, int height);
    }

    private static final String TAG = "CameraPreviewMpm";

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final FrameListener frameListener;
    private boolean front;
    private HandlerThread thread;
    private Handler cameraHandler;
    // on the camera thread
    private Camera camera;
    private int width;
    private int height;
    private final Matrix upright = new Matrix();
    private volatile boolean running = false;
    private volatile boolean frozen = false;
    private volatile Bitmap frame;

    public CameraPreviewMpm(Context context) {
        this(context, true, null);
    }

    public CameraPreviewMpm(Context context, boolean front, FrameListener frameListener) {
        super(context);
        this.front = front;
        this.frameListener = frameListener;
        resume();
    }

    private void open() {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
            }
        }
        if (camera == null) {
            Log.e(TAG, "no " + (front ? "front" : "back") + " camera");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        width = size.width;
        height = size.height;
        // the sensor's picture turned upright for a phone held upright; the front one as a mirror
        upright.reset();
        upright.postRotate(info.orientation);
        if (front) {
            upright.postScale(-1, 1);
        }
        parameters.setRotation(info.orientation);
        camera.setParameters(parameters);
        applyFlash();
        try {
            // frames come to onPreviewFrame; the texture is only where the camera renders to
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            Log.e(TAG, "preview", e);
        }
        startPreview();
    }

    private void startPreview() {
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void applyFlash() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || data.length < width * height) {
            return;
        }
        if (frameListener != null) {
            frameListener.onFrame(data, width, height);
        }
        if (!frozen) {
            Bitmap sensor = Bitmap.createBitmap(toArgb(data, width, height), width, height, Bitmap.Config.ARGB_8888);
            frame = Bitmap.createBitmap(sensor, 0, 0, width, height, upright, true);
            postInvalidate();
        }
    }

    /** NV21 (the preview's default format: luma, then interleaved V/U at half size) to ARGB pixels. */
    private static int[] toArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = (nv21[y * width + x] & 0xff) - 16;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = 1192 * Math.max(luma, 0);
                int r = clamp(c + 1634 * v);
                int g = clamp(c - 833 * v - 400 * u);
                int b = clamp(c + 2066 * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value >> 10, 0), 255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = frame;
        if (shown == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // fill the view, cutting off what sticks out (centre crop)
        float scale = Math.max((float) getWidth() / shown.getWidth(), (float) getHeight() / shown.getHeight());
        int w = Math.round(getWidth() / scale);
        int h = Math.round(getHeight() / scale);
        int left = (shown.getWidth() - w) / 2;
        int top = (shown.getHeight() - h) / 2;
        canvas.drawBitmap(shown, new Rect(left, top, left + w, top + h), new Rect(0, 0, getWidth(), getHeight()), paint);
    }

    /** Takes the picture into a JPEG file and keeps the preview still; its path, or "" when there is none. */
    public String capture() {
        if (!running || frame == null) {
            return "";
        }
        frozen = true;
        final String[] path = {""};
        final CountDownLatch taken = new CountDownLatch(1);
        cameraHandler.post(() -> {
            if (camera == null) {
                taken.countDown();
                return;
            }
            camera.takePicture(null, null, (jpeg, c) -> {
                path[0] = save(jpeg);
                taken.countDown();
            });
        });
        try {
            taken.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return path[0];
    }

    private String save(byte[] jpeg) {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        dir.mkdirs();
        File file = new File(dir, "face_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.e(TAG, "capture", e);
            return "";
        }
        return file.getAbsolutePath();
    }

    /** Answers "true" once the camera shows a picture that can be taken, else "false". */
    public void verifyFace(ResultCallback callback) {
        callback.onResult(running && frame != null ? "true" : "false");
    }

    public void switchCamera() {
        front = !front;
        frame = null;
        if (running) {
            cameraHandler.post(() -> {
                release();
                open();
            });
        }
    }

    public void toggleFlash() {
        flashOn = !flashOn;
        if (running) {
            cameraHandler.post(() -> {
                if (camera != null) {
                    applyFlash();
                }
            });
        }
    }

    /** Back to the live picture after a capture (taking a picture stops the camera's preview). */
    public void reset() {
        frozen = false;
        if (running) {
            cameraHandler.post(this::startPreview);
        }
    }

    public void pause() {
        if (running) {
            running = false;
            cameraHandler.post(this::release);
            thread.quitSafely();
        }
    }

    public void resume() {
        if (!running) {
            running = true;
            thread = new HandlerThread("camera");
            thread.start();
            cameraHandler = new Handler(thread.getLooper());
            cameraHandler.post(this::open);
        }
    }
}
