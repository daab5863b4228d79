/*
 * Tests RedisCache.execute through MemoryCache by running annotated Users methods with a lambda
 * body that counts its runs and returns a fixed result. The runs counter tells a cache hit from a
 * body run. It shows reads loading once per key or hash field, empty results answered from the
 * null marker, DEL evicting, unannotated methods always running, keys outside the regexes
 * answering empty, and a held loading flag making a second caller give up.
 */
package shz.cache.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import shz.cache.CacheKey;
import shz.example.MemoryCache;

class RedisCacheTest {

    interface Users {

        @RedisCacheable(key = "user")
        String name(@CacheKey long id);

        @RedisCacheable(operate = Jco.HGET, key = "user")
        String field(@CacheKey long id, @HashKey String field);

        @RedisCacheable(key = "friends")
        List<String> friends(@CacheKey long id);

        @RedisCacheable(operate = Jco.DEL, key = "user")
        void remove(@CacheKey long id);

        String plain();

        @RedisCacheable(key = "user", regexes = "user:\\d+")
        String checked(@CacheKey String id);

        @RedisCacheable(key = "slow", timeout = 10, unit = TimeUnit.MILLISECONDS)
        String slow();
    }

    private final MemoryCache cache = new MemoryCache();

    private int runs;

    /**
     * Picks the first public method with that name; every name in Users is unique, so the choice
     * is fixed.
     */
    private static Method method(final String name) {
        return Arrays.stream(Users.class.getMethods()).filter(m -> m.getName().equals(name)).findFirst().get();
    }

    /**
     * Runs the Users method of that name through the cache, as a method body that gives result.
     */
    private Object call(final String name, final Object result, final Object... args) {
        return cache.execute(method(name), args, a -> {
            ++runs;
            return result;
        });
    }

    @Test
    void readLoadsOnceThenAnswersFromCache() {
        assertEquals("Ann", call("name", "Ann", 1L));
        // Same key user:1, so the stored "Ann" comes back and the body's "other" is never
        // returned.
        assertEquals("Ann", call("name", "other", 1L));
        assertEquals(1, runs);
        assertEquals("Bob", call("name", "Bob", 2L));
        assertEquals(2, runs);

        assertEquals("x", call("field", "x", 1L, "city"));
        assertEquals("30", call("field", "30", 1L, "age"));
        // The field city was stored by the first HGET, so this call hits; runs is 4 for two names
        // and two fields.
        assertEquals("x", call("field", "other", 1L, "city"));
        assertEquals(4, runs);
    }

    @Test
    void emptyResultSetsNullMarker() {
        assertEquals(Collections.emptyList(), call("friends", Collections.emptyList(), 1L));
        // The first empty list was not stored, so the second call is answered empty by the null
        // marker without running.
        assertEquals(Collections.emptyList(), call("friends", Collections.singletonList("Bob"), 1L));
        assertEquals(1, runs);
    }

    @Test
    void deleteEvictsAndPlainMethodAlwaysRuns() {
        call("name", "Ann", 1L);
        call("remove", null, 1L);
        assertEquals("Anna", call("name", "Anna", 1L));
        // Three runs: the first read, the DEL body, and the reload after eviction.
        assertEquals(3, runs);

        call("plain", "p");
        call("plain", "p");
        assertEquals(5, runs);
    }

    @Test
    void keyOutsideRegexesAnswersEmptyWithoutRunning() {
        // "me" makes the key user:me, which fails \d+, so null comes back and the body never runs.
        assertNull(call("checked", "x", "me"));
        assertEquals(0, runs);
        assertEquals("x", call("checked", "x", "7"));
    }

    @Test
    void loadingFlagTakenAnswersEmptyAfterTimeout() {
        final Object[] inner = {"not called"};
        assertEquals("outer", cache.execute(method("slow"), new Object[0], a -> {
            // The outer call still holds the loading flag, so this nested call gives up with null
            // after its timeout and never runs its body.
            inner[0] = call("slow", "inner");
            return "outer";
        }));
        assertNull(inner[0]);
        assertEquals(0, runs);
    }

}
