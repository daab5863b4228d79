/*
 * Collects a stream into a new mutable HashSet, either starting at a given capacity or at the
 * default one; duplicate elements collapse to a single entry.
 */
package shz;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Collects streams into mutable HashSets.
 */
public final class ToSet {

    private ToSet() {
    }

    public static <T> Set<T> explicitCollect(final Stream<T> stream, final int expectedSize) {
        return stream.collect(Collectors.toCollection(() -> new HashSet<>(expectedSize)));
    }

    public static <T> Set<T> collect(final Stream<T> stream) {
        return stream.collect(Collectors.toCollection(HashSet::new));
    }

}
