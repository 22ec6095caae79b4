// Stand-in for EasyPhotos (com.huantansheng.easyphotos.EasyPhotos), an album picker no registry
// serves: a small working replacement. Instead of its own album screens it asks the system: the
// content picker (ACTION_GET_CONTENT, image/*, several allowed) for the album, the camera app
// (ACTION_IMAGE_CAPTURE) for the camera, through a headless fragment that gets the result and
// hands the callback Photo objects made from the result URIs.
package com.huantansheng.easyphotos;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, false);
    }

    public static AlbumBuilder createCamera(FragmentActivity activity, boolean useWidth) {
        return new AlbumBuilder(activity, true);
    }
}
