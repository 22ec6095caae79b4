// Stand-in for the phone's face detector (android.media.FaceDetector, whose native part finds no
// faces under Robolectric): a shadow registered for every run in src/test/resources/robolectric.properties.
// It counts the faces in a picture as the separate skin-coloured patches (reddish: r > g > b) that
// cover at least 2% of it. The faces themselves are not reported, only their number.
package com.meltatec.community.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceDetector.class)
public class PhoneFaceDetector {

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int step = 4;
        int w = bitmap.getWidth() / step;
        int h = bitmap.getHeight() / step;
        boolean[] skin = new boolean[w * h];
        for (int i = 0; i < skin.length; i++) {
            int c = bitmap.getPixel(i % w * step, i / w * step);
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            skin[i] = r > 150 && r - b > 40 && g >= b && g <= r;
        }
        int count = 0;
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) continue;
            int size = 0;
            ArrayDeque<Integer> todo = new ArrayDeque<>();
            todo.add(start);
            skin[start] = false;
            while (!todo.isEmpty()) {
                int i = todo.removeLast();
                size++;
                for (int n : new int[]{i - 1, i + 1, i - w, i + w}) {
                    if (n >= 0 && n < skin.length && (n / w == i / w || n % w == i % w) && skin[n]) {
                        skin[n] = false;
                        todo.add(n);
                    }
                }
            }
            if (size * 50 >= w * h) count++;
        }
        return Math.min(count, faces.length);
    }
}
