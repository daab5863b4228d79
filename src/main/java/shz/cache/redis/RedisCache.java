/*
 * Wraps an annotated method call in a Redis-style read-through cache, keyed from annotation values
 * and marked parameters. execute reads RedisCacheable and builds a RedisCacheParam. For select
 * operations it consults notMatch, the null marker and get before invoking func. On a miss, the
 * caller takes the possible-null slot through setPossibleNull; if another caller holds it, this
 * one pauses and retries once. After the call, after always runs, and the slot holder writes a
 * null marker for an empty result before releasing the slot.
 */
package shz.cache.redis;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import shz.PRException;
import shz.Validator;
import shz.cache.Cache;
import shz.cache.CacheKey;
import shz.cache.CacheManager;
import shz.cache.CacheOperate;
import shz.cache.CacheParam;

public abstract class RedisCache extends CacheManager {

    @Override
    public boolean isSelect(CacheOperate operate) {
        // Only the four read commands count as selects; the two delete commands do not, and any
        // other constant throws.
        switch ((Jco) operate) {
            case GET:
            case HGET:
            case LRANGE:
            case SMEMBERS:
                return true;
            case DEL:
            case HDEL:
                return false;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final String getNullKey(final CacheParam param) {
        // Example: key a with hash key b gives the null-marker key a:b.
        return param.key() + ':' + ((RedisCacheParam) param).hashKey;
    }

    public final Object execute(final Method method, final Object[] args, final Function<Object[], Object> func) {
        final RedisCacheable cacheable = method.getAnnotation(RedisCacheable.class);
        if (cacheable == null) return func.apply(args);
        final Jco operate = cacheable.operate();
        final Parameter[] parameters = method.getParameters();
        // The main key combines the annotation's key with CacheKey-marked arguments; the hash key
        // below uses an empty prefix and HashKey-marked arguments.
        final String key = Cache.generateKey(cacheable.key(), args, parameters, CacheKey.class, CacheKey::keys);
        final RedisCacheParam cacheParam = new RedisCacheParam(operate, key, cacheable.db(), cacheable.time(), cacheable.unit(), cacheable.regexes(),
                Cache.generateKey("", args, parameters, HashKey.class, HashKey::keys)
        );
        final Class<?> returnType = method.getReturnType();
        boolean possible = false;
        Object response = null;
        if (isSelect(operate)) {
            if (notMatch(cacheParam))
                return Validator.empty(returnType);
            // The null-marker key is set only on the select path, after notMatch, and is in place
            // before isNull reads the parameter.
            cacheParam.nullKey(getNullKey(cacheParam));
            if (isNull(cacheParam))
                return Validator.empty(returnType);
            if (!responseIsEmpty(response = get(cacheParam)))
                return response;
            // A false result means another caller holds the slot. Nothing counts the latch down,
            // so await is a timed pause of cacheable.timeout() in the annotation's unit, with
            // interruption swallowed, followed by one full retry.
            if (!(possible = setPossibleNull(cacheParam))) {
                final CountDownLatch latch = new CountDownLatch(1);
                try {
                    latch.await(cacheable.timeout(), cacheable.unit());
                } catch (InterruptedException ignored) {
                }
                if (isNull(cacheParam))
                    return Validator.empty(returnType);
                if (!responseIsEmpty(response = get(cacheParam)))
                    return response;
                // If the slot is still held after the retry, the empty value is returned without
                // calling func.
                if (!(possible = setPossibleNull(cacheParam)))
                    return Validator.empty(returnType);
            }
        }
        // possible is true only for the caller that took the slot, so only that caller writes the
        // null marker and releases the slot; non-select operations reach here with possible false.
        try {
            return (response = func.apply(args));
        } catch (Throwable e) {
            throw PRException.of(e);
        } finally {
            try {
                after(cacheParam, response);
            } finally {
                if (possible) {
                    try {
                        // If func throws, response keeps the empty value from get, so the slot
                        // holder still writes the null marker.
                        if (responseIsEmpty(response))
                            setNull(cacheParam);
                    } finally {
                        removePossibleNull(cacheParam);
                    }
                }
            }
        }
    }

}
