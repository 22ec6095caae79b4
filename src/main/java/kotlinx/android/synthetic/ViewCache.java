// Part of the stand-in for the removed kotlin-android-extensions plugin: like the code the plugin
// generated, each activity (and each fragment's view) keeps the views it has found, so a view taken
// out of the tree is still the same object to the code. A fragment with no view finds null.
package kotlinx.android.synthetic;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.Map;
import java.util.WeakHashMap;

public final class ViewCache {
    private static final Map<Object, SparseArray<View>> found = new WeakHashMap<>();

    private ViewCache() {}

    public static <T extends View> T find(Activity activity, int id) {
        View view = views(activity).get(id);
        return keep(activity, id, view != null ? view : activity.findViewById(id));
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        if (root == null) return null;
        View view = views(root).get(id);
        return keep(root, id, view != null ? view : root.findViewById(id));
    }

    private static SparseArray<View> views(Object owner) {
        SparseArray<View> views = found.get(owner);
        if (views == null) found.put(owner, views = new SparseArray<>());
        return views;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T keep(Object owner, int id, View view) {
        if (view != null) views(owner).put(id, view);
        return (T) view;
    }
}
