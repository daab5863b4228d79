package shz;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Validator {

    private Validator() {
    }

    /**
     * Null, empty or whitespace only.
     */
    public static boolean isBlank(final String s) {
        // trim removes only chars up to U+0020, so a non-breaking space counts as content.
        return s == null || s.trim().isEmpty();
    }

    public static boolean nonBlank(final String s) {
        return !isBlank(s);
    }

    /**
     * Null, or an empty string, array, collection or map.
     */
    public static boolean isEmpty(final Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        // Any other object, a zero or false included, is never empty.
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }

    public static boolean nonEmpty(final Object o) {
        return !isEmpty(o);
    }

    /**
     * The empty value of a return type: an empty List, Set, Map or Collection, an empty array,
     * otherwise null.
     */
    public static Object empty(final Class<?> type) {
        // Works for primitive components too: int[].class gives new int[0].
        if (type.isArray()) return Array.newInstance(type.getComponentType(), 0);
        // These empty collections are immutable.
        if (type == List.class || type == Collection.class) return Collections.emptyList();
        if (type == Set.class) return Collections.emptySet();
        if (type == Map.class) return Collections.emptyMap();
        // Only the interfaces are matched with ==, so ArrayList or HashMap as a type gives null.
        return null;
    }

}
