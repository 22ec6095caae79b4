/*
 * Supplies image loading for the EasyPhotos picker through Glide, plus static helpers that
 * compress a picture with Luban, store it as Base64 text in SpUtils and resolve a Uri to a file
 * path. Loading goes asynchronously into an ImageView, except getCacheBitmap, which blocks until
 * the bitmap is ready. LUban returns nothing and hands its result only through the shared "base64"
 * preference key.
 */
package com.meltatec.community.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import top.zibin.luban.Luban;

import top.zibin.luban.OnCompressListener;
import top.zibin.luban.CompressionPredicate;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.SpUtils;

/**
 * Image engine backed by Glide, with one shared instance reached through getInstance.
 */
public class GlideEngineModel implements ImageEngine {
    private static GlideEngineModel instance;

    public static GlideEngineModel getInstance() {
        // The second null check inside the lock stops a thread that waited for the lock from
        // building another instance after the first was set.
        if (instance == null) {
            synchronized (GlideEngineModel.class) {
                if (instance == null) {
                    instance = new GlideEngineModel();
                }
            }
        }
        return instance;
    }

    private GlideEngineModel() {
    }

    @Override
    public void loadGif(Context context, Uri gif, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(gif)
                .apply(new RequestOptions())
                .into(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, Uri gif, ImageView imageView) {
        // asBitmap decodes a single still frame, so an animated GIF is shown without animation.
        Glide.with(context)
                .asBitmap()
                .load(gif)
                .into(imageView);
    }

    @Override
    public void loadPhoto(Context context, Uri photo, ImageView imageView) {
        Glide.with(context)
                .load(photo)
                .apply(new RequestOptions())
                .into(imageView);
    }

    public static void beginCrop(Activity activity, Uri source) {
        Uri.fromFile(new File(activity.getCacheDir(), "cropped"));

    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // get() waits on the calling thread for the decode and rethrows a load failure as an
        // exception, so call this off the main thread.
        return Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit(width, height)
                .get();
    }
    public static void LUban(Context context, String picStr) {
        // ignoreBy(100) leaves images under 100 KB uncompressed, and the filter keeps empty paths
        // and paths ending in .gif, in any letter case, out of compression.
        Luban.with(context).load(picStr).ignoreBy(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Each success overwrites the single "base64" entry, so only the latest
                        // image is kept; onStart and onError do nothing.
                        SpUtils.put("base64", imageToBase64(file.getPath()));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                }).launch();
    }

    /**
     * Returns null for an empty path, or when opening, reading or encoding throws.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        // The array size comes from available(), which for a file stream is the bytes left, and
        // one read fills it; NO_WRAP then yields a single line with no line breaks.
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        // A null scheme or "file" means the Uri already holds a path; "content" asks the resolver
        // for the DATA column of the first row; any other scheme goes straight to the fallback.
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if ("file".equals(scheme)) {
            data = uri.getPath();
        } else if ("content".equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(data)) {
            String uriString = uri.toString();
            String imgName= uriString.substring(uriString.lastIndexOf("/"));
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File imageCache = new File(pictures, imgName);
            if (imageCache.exists()) {
                data = imageCache.getAbsolutePath();
            } else {
                data = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imgName).getAbsolutePath();
            }
        }
        return data;
    }
}
