// Stand-in for EasyPhotos' picker settings (com.huantansheng.easyphotos.builder.AlbumBuilder); see
// EasyPhotos. Settings of its own album screens (puzzle, "original" menu) have no effect here.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class AlbumBuilder {
    private static final String TAG = "com.huantansheng.easyphotos";
    private final FragmentActivity activity;
    private final boolean camera;
    private int count = 1;
    /**
     * Only stored in this stub and never read: EasyPhotos uses this FileProvider authority to
     * share the camera picture, while launch() here points the camera at a file: URI built
     * directly from the cache file.
     */
    private String authority;

    public AlbumBuilder(FragmentActivity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        this.authority = authority;
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public AlbumBuilder setPuzzleMenu(boolean shouldShow) {
        return this;
    }

    public AlbumBuilder setOriginalMenu(boolean isChecked, boolean usable, String unusableHint) {
        return this;
    }

    public void start(SelectCallback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.builder = this;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.launch();
    }

    /** Headless fragment that starts the system picker and takes its result. */
    public static class ResultFragment extends Fragment {
        static final int REQUEST = 0x5a17;
        AlbumBuilder builder;
        SelectCallback callback;
        private File cameraFile;

        void launch() {
            Intent intent;
            if (builder.camera) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraFile = new File(requireContext().getExternalCacheDir() != null
                        ? requireContext().getExternalCacheDir() : requireContext().getCacheDir(),
                        "IMG_" + System.currentTimeMillis() + ".jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, builder.count > 1);
            }
            startActivityForResult(intent, REQUEST);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST) {
                return;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            ArrayList<Photo> photos = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK) {
                if (builder.camera) {
                    Uri uri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(cameraFile);
                    photos.add(photo(uri));
                } else if (data != null) {
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        // Extra picks beyond count are dropped here, after the system picker
                        // returns; EasyPhotos' own album screen stops the user from selecting more
                        // than count in the first place.
                        for (int i = 0; i < clip.getItemCount() && photos.size() < builder.count; i++) {
                            photos.add(photo(clip.getItemAt(i).getUri()));
                        }
                    } else if (data.getData() != null) {
                        photos.add(photo(data.getData()));
                    }
                }
            }
            if (photos.isEmpty()) {
                callback.onCancel();
            } else {
                // isOriginal is always false in this stub because no original-size choice is ever
                // offered to the user.
                callback.onResult(photos, false);
            }
        }

        private Photo photo(Uri uri) {
            String name = uri.getLastPathSegment();
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : null;
            long size = 0;
            String type = requireContext().getContentResolver().getType(uri);
            if ("content".equals(uri.getScheme())) {
                try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (nameIndex >= 0) name = cursor.getString(nameIndex);
                        if (sizeIndex >= 0) size = cursor.getLong(sizeIndex);
                        if (dataIndex >= 0) path = cursor.getString(dataIndex);
                    }
                } catch (RuntimeException ignored) {
                    // a provider that can't be queried still gives the URI
                }
            } else if (path != null) {
                size = new File(path).length();
            }
            if (path == null) {
                path = uri.toString();
            }
            return new Photo(name, uri, path, type, size);
        }
    }
}
