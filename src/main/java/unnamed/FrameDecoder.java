/*
 * Declares a decoder that steps through the frames held in a ByteBuffer by index, with advance,
 * rewind, size and bitmap config, plus a nested provider that hands out and takes back bitmaps and
 * int and byte arrays.
 */
package unnamed;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface FrameDecoder {
    int getWidth();

    int getHeight();

    void setConfig(final Bitmap.Config config);

    void clear();

    void advance();

    void rewind();

    Bitmap getNextFrame();

    int getCurrentIndex();

    int getFrameCount();

    ByteBuffer getBuffer();

    interface BitmapProvider {
        Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

        void releaseBitmap(Bitmap bitmap);

        int[] obtainIntArray(int size);

        void releaseIntArray(int[] array);

        byte[] obtainByteArray(int size);

        void releaseByteArray(byte[] bytes);
    }
}
