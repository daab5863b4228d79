package shz.cache.redis;

import shz.cache.CacheOperate;

/**
 * Redis operations a cached method can stand for.
 */
public enum Jco implements CacheOperate {
    /**
     * GET, HGET, LRANGE and SMEMBERS read; DEL and HDEL evict.
     */
    GET, HGET, LRANGE, SMEMBERS, DEL, HDEL
}
