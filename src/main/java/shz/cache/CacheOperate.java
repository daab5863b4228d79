package shz.cache;

/**
 * The type of a cache operation.
 */
public interface CacheOperate {
}
