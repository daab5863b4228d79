package shz.cache.redis;

import java.util.concurrent.TimeUnit;

import shz.cache.CacheParam;

public class RedisCacheParam extends CacheParam {

    /**
     * Redis database index.
     */
    public final int db;

    /**
     * How long a cached value or null marker lives, in unit.
     */
    public final long time;

    public final TimeUnit unit;

    /**
     * The hash field of HGET and HDEL.
     */
    public final String hashKey;

    public RedisCacheParam(final Jco operate, final String key, final int db, final long time, final TimeUnit unit, final String[] regexes,
                           final String hashKey) {
        // operate is a Jco here, so casting operate() to Jco holds for these params.
        super(operate, key, regexes);
        this.db = db;
        this.time = time;
        this.unit = unit;
        this.hashKey = hashKey;
    }

}
