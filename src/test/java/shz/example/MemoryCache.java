/*
 * Implements RedisCache's storage hooks on concurrent in-memory collections. Plain values and
 * hashes are keyed by cache key, and null markers and loading flags are keyed by the param's null
 * key. get and after choose the plain store or the hash store from the operation. DEL and HDEL
 * also clear the null marker so that the next read loads again. The time, unit and db fields are
 * never read here, and no entry expires.
 */
package shz.example;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import shz.cache.CacheParam;
import shz.cache.redis.Jco;
import shz.cache.redis.RedisCache;
import shz.cache.redis.RedisCacheParam;

/**
 * A caller's Redis operations for RedisCache, over in-memory maps that stand in for a Redis
 * server: one database, and nothing expires.
 */
public class MemoryCache extends RedisCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private final Map<String, Map<String, Object>> hashes = new ConcurrentHashMap<>();

    private final Set<String> nulls = ConcurrentHashMap.newKeySet();

    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    @Override
    protected boolean isNull(final CacheParam param) {
        return nulls.contains(param.nullKey());
    }

    @Override
    protected Object get(final CacheParam param) {
        if (param.operate() != Jco.HGET)
            return values.get(param.key());
        final Map<String, Object> hash = hashes.get(param.key());
        return hash == null ? null : hash.get(((RedisCacheParam) param).hashKey);
    }

    @Override
    protected void setNull(final CacheParam param) {
        nulls.add(param.nullKey());
    }

    @Override
    protected boolean setPossibleNull(final CacheParam param) {
        // add is atomic on a concurrent key set, so only the caller that adds the flag gets true;
        // others get false until removePossibleNull runs.
        return loading.add(param.nullKey());
    }

    @Override
    protected void removePossibleNull(final CacheParam param) {
        loading.remove(param.nullKey());
    }

    @Override
    protected void after(final CacheParam param, final Object response) {
        final String hashKey = ((RedisCacheParam) param).hashKey;
        switch ((Jco) param.operate()) {
            case DEL:
                values.remove(param.key());
                hashes.remove(param.key());
                // Dropping the marker lets the next read of this key run the method instead of
                // answering empty.
                nulls.remove(getNullKey(param));
                break;
            case HDEL:
                final Map<String, Object> hash = hashes.get(param.key());
                if (hash != null)
                    hash.remove(hashKey);
                nulls.remove(getNullKey(param));
                break;
            case HGET:
                // An empty response is not put in the hash, so only non-empty values are stored.
                if (!responseIsEmpty(response))
                    hashes.computeIfAbsent(param.key(), k -> new ConcurrentHashMap<>()).put(hashKey, response);
                break;
            default:
                if (!responseIsEmpty(response))
                    values.put(param.key(), response);
        }
    }

}
