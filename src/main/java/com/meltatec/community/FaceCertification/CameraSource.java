package com.meltatec.community.FaceCertification;

import android.graphics.Bitmap;

/**
 * Where camera pictures come from: the device's front or back camera, handing each frame to a
 * listener on the main thread while it runs (CameraPreviewMpm, zxing.CaptureActivity).
 */
public interface CameraSource {

    interface FrameListener {
        void onFrame(Bitmap frame);
    }

    /** Starts the front or the back camera; its frames go to the listener until stop(). */
    void start(boolean front, FrameListener listener);

    void setFlash(boolean on);

    void stop();
}
