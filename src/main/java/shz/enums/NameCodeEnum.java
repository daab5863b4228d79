package shz.enums;

/**
 * An enum that carries a value.
 */
public interface NameCodeEnum<T> {

    /**
     * Each constant's carried value, of type T.
     */
    T getValue();

}
