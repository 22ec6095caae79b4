// Part of the stand-in for the removed kotlin-android-extensions plugin: like the plugin's
// accessors, a fragment's view is looked up in its view and is null while it has none.
package kotlinx.android.synthetic.main.fragment_message;

import android.view.View;
import androidx.fragment.app.Fragment;

final class FragmentViews {
    private FragmentViews() {}

    static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.findViewById(id);
    }
}
