/*
 * Builds HashMaps that start at a capacity hint held in an immutable ToMap instance.
 * explicitCollect creates one such map and fills it with every stream element through a key
 * function and a value function.
 */
package shz;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Builds mutable HashMaps, which keep null values.
 */
public final class ToMap {

    private final int expectedSize;

    private ToMap(final int expectedSize) {
        this.expectedSize = expectedSize;
    }

    public static ToMap get(final int expectedSize) {
        return new ToMap(expectedSize);
    }

    public <K, V> Map<K, V> build() {
        return new HashMap<>(expectedSize);
    }

    public static <T, K, V> Map<K, V> explicitCollect(final Stream<T> stream, final Function<T, K> key, final Function<T, V> value, final int expectedSize) {
        final Map<K, V> map = get(expectedSize).build();
        // Uses put for each element, so null values are kept and a duplicate key keeps the value
        // of the last element seen.
        stream.forEach(t -> map.put(key.apply(t), value.apply(t)));
        return map;
    }

}
