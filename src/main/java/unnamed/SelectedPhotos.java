/*
 * Keeps the current album selection in a static list shared by every caller, and checks the video
 * and photo limits when a photo is added. A photo counts as a video when its d string contains
 * "video". addPhoto sets j to true, while deselectPhoto and the removal methods built on it set j
 * to false.
 */
package unnamed;

import android.net.Uri;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选中资源列表
 */
public class SelectedPhotos {
    public static ArrayList<Photo> photoList = new ArrayList<>();

    public static int countVideos() {
        int count = 0;
        for (Photo photo : photoList) {
            if (photo.d.contains("video")) {
                count++;
            }
        }
        return count;
    }

    public static void applyDefaultSetting() {
        // Applies only when the original option is both shown and usable, copying originalSelected
        // into k on each selected photo.
        if (AlbumSettings.originalOptionShown && AlbumSettings.originalOptionUsable) {
            Iterator<Photo> iterator = photoList.iterator();
            while (iterator.hasNext()) {
                iterator.next().k = AlbumSettings.originalSelected;
            }
        }
    }

    public static int addPhoto(Photo p) {
        // A limit of -1 means no limit. For example, with videoLimit 2 and two videos already
        // selected, a third video returns -2; photos are counted as the entries that are not
        // videos, and exceeding photoLimit returns -1.
        if ((AlbumSettings.videoLimit != -1) || (AlbumSettings.photoLimit != -1)) {
            int videosCount = countVideos();
            if (p.d.contains("video") && AlbumSettings.videoLimit != -1 && videosCount >= AlbumSettings.videoLimit) {
                return -2;
            }
            int picturesCount = photoList.size() - videosCount;
            if (!p.d.contains("video") && AlbumSettings.photoLimit != -1 && picturesCount >= AlbumSettings.photoLimit) {
                return -1;
            }
        }
        // The photo is flagged and appended only after passing both checks, so a rejected photo is
        // left unchanged.
        p.j = true;
        photoList.add(p);
        return 0;
    }

    public static void deselectPhoto(Photo p) {
        p.j = false;
        photoList.remove(p);
    }

    /**
     * Empties the list without resetting j on the photos, unlike removeAllPhotos.
     */
    public static void clearPhotos() {
        photoList.clear();
    }

    public static void removeAllPhotos() {

        // The size is read before the loop because each removePhotoAt(0) shrinks the list.
        int count = photoList.size();
        for (int i = 0; i < count; i++) {
            removePhotoAt(0);
        }
    }

    public static int getPhotoCount() {
        return photoList.size();
    }

    public static void removePhotoAt(int i) {
        Photo p = photoList.get(i);
        deselectPhoto(p);
    }

    public static String getPhotoName(int i) {
        return photoList.get(i).c;
    }

    public static String getPhotoType(int i) {
        return photoList.get(i).d;
    }

    public static String getPhotoNumber(Photo photo) {
        // Returns a one-based position as text, so a photo that is not in the list gives "0".
        return String.valueOf(photoList.indexOf(photo) + 1);
    }

    public static Uri getPhotoUri(int i) {
        return photoList.get(i).a;
    }

    public static long getPhotoDuration(int i) {
        return photoList.get(i).h;
    }

    public static boolean isEmpty() {
        return photoList.isEmpty();
    }
}
