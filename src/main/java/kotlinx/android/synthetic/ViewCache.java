// Part of the stand-in for the removed kotlin-android-extensions plugin: like the code the plugin
// generated, each activity (and each fragment's view) keeps the views it has found, so a view taken
// out of the tree is still the same object to the code. A fragment with no view finds null. The
// views are kept in a tag of the activity's window or the fragment's root, so they go with it.
package kotlinx.android.synthetic;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.meltatec.community.R;

public final class ViewCache {
    private ViewCache() {}

    public static <T extends View> T find(Activity activity, int id) {
        View root = activity.getWindow().getDecorView();
        View view = views(root).get(id);
        return keep(root, id, view != null ? view : activity.findViewById(id));
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        if (root == null) return null;
        View view = views(root).get(id);
        return keep(root, id, view != null ? view : root.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    private static SparseArray<View> views(View owner) {
        SparseArray<View> views = (SparseArray<View>) owner.getTag(R.id.view_cache);
        if (views == null) owner.setTag(R.id.view_cache, views = new SparseArray<>());
        return views;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T keep(View owner, int id, View view) {
        if (view != null) views(owner).put(id, view);
        return (T) view;
    }
}
