// Stand-in for EasyPhotos' picked-image model (com.huantansheng.easyphotos.models.album.entity.Photo).
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

/**
 * Lacks the width, height and time fields of EasyPhotos' Photo.
 */
public class Photo {
    public Uri uri;
    public String name;
    public String path;
    public String type;
    public long size;

    public Photo(String name, Uri uri, String path, String type, long size) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.type = type;
        this.size = size;
    }

    @Override
    public String toString() {
        return "Photo{name=" + name + ", uri=" + uri + ", path=" + path + "}";
    }
}
