/*
 * Static checks that treat null like an empty collection or SparseArray.
 */
package media;

import android.util.SparseArray;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe collection checks.
 */
public final class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(SparseArray<?> array) {
        return !isEmpty(array);
    }

    /**
     * Null for a null list or an index out of range.
     */
    public static <T> T getOrNull(List<T> list, int index) {
        // Example: with three items, index 3 or -1 gives null; a stored null element looks the
        // same as an index out of range.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
