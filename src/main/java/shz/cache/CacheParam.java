package shz.cache;

/**
 * One cache call: the operation, the key, the regexes the key must match and the null marker's
 * key.
 */
public class CacheParam {

    private final CacheOperate operate;

    private final String key;

    /**
     * Null or empty accepts any key.
     */
    private final String[] regexes;

    /**
     * Not final and not set by the constructor: null until nullKey(String) is called.
     */
    private String nullKey;

    public CacheParam(final CacheOperate operate, final String key, final String[] regexes) {
        this.operate = operate;
        this.key = key;
        this.regexes = regexes;
    }

    public CacheOperate operate() {
        return operate;
    }

    public String key() {
        return key;
    }

    public String[] regexes() {
        return regexes;
    }

    public String nullKey() {
        return nullKey;
    }

    public void nullKey(final String nullKey) {
        this.nullKey = nullKey;
    }

}
