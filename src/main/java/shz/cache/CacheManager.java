package shz.cache;

import java.util.Arrays;

import shz.Validator;

/**
 * The rules of a cache; the subclass bound to a store supplies its operations.
 */
public abstract class CacheManager {

    /**
     * True for operations that read the cache.
     */
    public abstract boolean isSelect(CacheOperate operate);

    /**
     * Derives the key under which param's null marker and loading flag live.
     */
    public abstract String getNullKey(CacheParam param);

    /**
     * True when the param has regexes and its key matches none of them.
     */
    protected boolean notMatch(final CacheParam param) {
        final String[] regexes = param.regexes();
        // No regexes lets every key pass; String.matches requires a regex to match the whole key.
        return Validator.nonEmpty(regexes) && Arrays.stream(regexes).noneMatch(param.key()::matches);
    }

    protected boolean responseIsEmpty(final Object response) {
        // Null and empty strings, collections, maps and arrays all count as no answer.
        return Validator.isEmpty(response);
    }

    /**
     * Is the null marker there.
     */
    protected abstract boolean isNull(CacheParam param);

    /**
     * Reads the key as the operate says.
     */
    protected abstract Object get(CacheParam param);

    /**
     * Sets the null marker.
     */
    protected abstract void setNull(CacheParam param);

    /**
     * Takes the loading flag if it is free; true for the caller that takes it.
     */
    protected abstract boolean setPossibleNull(CacheParam param);

    protected abstract void removePossibleNull(CacheParam param);

    /**
     * After the method ran: keeps a read's non-empty response, or evicts for a delete.
     */
    protected abstract void after(CacheParam param, Object response);

}
