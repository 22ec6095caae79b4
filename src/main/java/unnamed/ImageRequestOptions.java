/*
 * Request-option type extending a5, with static factories that each start from a fresh instance
 * and apply one setting.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageRequestOptions extends a5<ImageRequestOptions> {
    public static ImageRequestOptions defaultOptions;
    public static ImageRequestOptions getDefaultOptions() {
        // The shared instance is built on the first call with d() then b(), and the same object is
        // returned on every later call.
        if(defaultOptions == null) {
            defaultOptions = new ImageRequestOptions()
                    .d()
                    .b();
        }
        return defaultOptions;
    }

    public static ImageRequestOptions transform(ImageTransformation<Bitmap> transformation) {
        return new ImageRequestOptions().f0(transformation);
    }

    public static ImageRequestOptions withResourceClass(Class<?> resourceClass) {
        return new ImageRequestOptions().f(resourceClass);
    }

    public static ImageRequestOptions withDiskCacheStrategy(DiskCachePolicy diskCacheStrategy) {
        return new ImageRequestOptions().g(diskCacheStrategy);
    }

    public static ImageRequestOptions withPriority(LoadPriority priority) {
        return new ImageRequestOptions().c0(priority);
    }
}
