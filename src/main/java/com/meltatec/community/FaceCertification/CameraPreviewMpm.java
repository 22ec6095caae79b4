package com.meltatec.community.FaceCertification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.ResultCallback;

/**
 * The camera preview of FaceCertificateActivity: shows the frames of the front (or back) camera,
 * and takes the picture shown into a JPEG file. A taken picture stays on screen until reset().
 */
public class CameraPreviewMpm extends View implements CameraSource.FrameListener {

    public static boolean flashOn = false;

    private final CameraSource camera = new StandInCamera();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean front = true;
    private boolean running = false;
    private boolean frozen = false;
    private Bitmap frame;

    public CameraPreviewMpm(Context context) {
        super(context);
        resume();
    }

    @Override
    public void onFrame(Bitmap frame) {
        if (frozen) {
            return;
        }
        this.frame = frame;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // fill the view, cutting off what sticks out (centre crop)
        float scale = Math.max((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
        int w = Math.round(getWidth() / scale);
        int h = Math.round(getHeight() / scale);
        int left = (frame.getWidth() - w) / 2;
        int top = (frame.getHeight() - h) / 2;
        canvas.drawBitmap(frame, new Rect(left, top, left + w, top + h), new Rect(0, 0, getWidth(), getHeight()), paint);
    }

    /** Takes the picture on screen into a JPEG file and keeps it shown; its path, or "" when there is none. */
    public String capture() {
        if (frame == null) {
            return "";
        }
        frozen = true;
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        dir.mkdirs();
        File file = new File(dir, "face_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("CameraPreviewMpm", "capture", e);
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
            camera.start(front, this);
        }
    }

    public void toggleFlash() {
        flashOn = !flashOn;
        camera.setFlash(flashOn);
    }

    /** Back to the live picture after a capture. */
    public void reset() {
        frozen = false;
        if (running) {
            camera.start(front, this);
        }
    }

    public void pause() {
        if (running) {
            camera.stop();
            running = false;
        }
    }

    public void resume() {
        if (!running) {
            running = true;
            camera.start(front, this);
            camera.setFlash(flashOn);
        }
    }
}
