package shz.cache.redis;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Runs a method through RedisCache.execute: reads answer from the cache, DEL and HDEL evict.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RedisCacheable {

    /**
     * GET by default, so a bare annotation caches a read.
     */
    Jco operate() default Jco.GET;

    /**
     * The key's first part; CacheKey arguments follow it, joined by ':'.
     */
    String key();

    int db() default 0;

    /**
     * How long a cached value or null marker lives.
     */
    long time() default 60;

    /**
     * The unit of time; the test's slow method also sets it for a timeout of 10.
     */
    TimeUnit unit() default TimeUnit.SECONDS;

    /**
     * When given, a key that matches none of them answers empty.
     */
    String[] regexes() default {};

    /**
     * How long a caller waits while another loads the value.
     */
    long timeout() default 1;

}
