package unnamed;

import com.google.android.gms.location.DetectedActivity;

import java.util.Comparator;

/**
 * Orders detected activities by E() descending and, when those are equal, by F() ascending.
 */

public final class DetectedActivityComparator implements Comparator {
    /** Compares the two specified {@code DetectedActivity} objects. */
    @Override
    public final int compare(Object obj1, Object obj2) {
        DetectedActivity detectedActivity1 = (DetectedActivity) obj1;
        DetectedActivity detectedActivity2 = (DetectedActivity) obj2;
        // Operands are swapped so that a higher E() sorts first; for example, 80 comes before 50.
        // Ties fall back to ascending F().
        int result = Integer.valueOf(detectedActivity2.E()).compareTo(detectedActivity1.E());
        if (result == 0) {
            return Integer.valueOf(detectedActivity1.F()).compareTo(detectedActivity2.F());
        } else {
            return result;
        }
    }
}
