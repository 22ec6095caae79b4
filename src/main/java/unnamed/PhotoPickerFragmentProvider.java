/*
 * Finds a PhotoResultFragment in a fragment manager under a fixed tag, or creates it and adds it
 * under that tag. getOrCreate first asks findExisting, so a fragment that is already registered
 * under the tag is returned instead of a second one being added.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * FragmentProvider class for EasyPhotos.
 */
public class PhotoPickerFragmentProvider {
    public final PhotoResultFragment getOrCreate(androidx.fragment.app.e fragmentManager) {
        PhotoResultFragment current = findExisting(fragmentManager);
        if (current == null) {
            current = new PhotoResultFragment();
            fragmentManager
                    .a()
                    .d(current, "com.huantansheng.easyphotos")
                    .h();
            fragmentManager.c();
        }
        return current;
    }

    public static PhotoResultFragment getOrCreateForFragment(Fragment fragment) {
        // Uses the child fragment manager, so the fragment is registered with the given fragment
        // rather than with its activity.
        return new PhotoPickerFragmentProvider().getOrCreate(fragment.getChildFragmentManager());
    }

    public static PhotoResultFragment getOrCreateForActivity(FragmentActivity activity) {
        return new PhotoPickerFragmentProvider().getOrCreate(activity.getSupportFragmentManager());
    }

    public final PhotoResultFragment findExisting(androidx.fragment.app.e fragmentManager) {
        // Looks up the same tag that getOrCreate adds under; the cast assumes that whatever holds
        // that tag is a PhotoResultFragment.
        return (PhotoResultFragment) fragmentManager.e("com.huantansheng.easyphotos");
    }
}
