// Stand-in for the phone's camera (android.hardware.Camera / camera2), a device that gives no
// frames under Robolectric: a plain camera source. It hands its listener the picture put in front
// of the lens with StandInCamera.show(bitmap) (a face, a QR code ...), each time one is shown;
// until then it sees a plain grey frame. Front/back and the flash don't change the picture.
package com.meltatec.community.FaceCertification;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class StandInCamera implements CameraSource {
    private static final List<StandInCamera> RUNNING = new ArrayList<>();
    private static Bitmap scene;

    private final Handler main = new Handler(Looper.getMainLooper());
    private FrameListener listener;

    /** Puts a picture in front of the lens; every running camera hands it on. */
    public static void show(Bitmap picture) {
        scene = picture;
        for (StandInCamera camera : new ArrayList<>(RUNNING)) {
            camera.deliver();
        }
    }

    @Override
    public void start(boolean front, FrameListener listener) {
        this.listener = listener;
        if (!RUNNING.contains(this)) {
            RUNNING.add(this);
        }
        deliver();
    }

    @Override
    public void setFlash(boolean on) {
    }

    @Override
    public void stop() {
        RUNNING.remove(this);
        listener = null;
    }

    private void deliver() {
        main.post(() -> {
            FrameListener target = listener;
            if (target != null) {
                target.onFrame(frame());
            }
        });
    }

    private static Bitmap frame() {
        if (scene == null) {
            Bitmap grey = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            grey.eraseColor(Color.GRAY);
            return grey;
        }
        return scene.copy(Bitmap.Config.ARGB_8888, false);
    }
}
