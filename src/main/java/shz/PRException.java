package shz;

/**
 * The library's unchecked exception; wraps checked exceptions from callers and I/O.
 */
public class PRException extends RuntimeException {

    public PRException(final String message) {
        super(message);
    }

    public PRException(final Throwable cause) {
        super(cause);
    }

    /**
     * An existing PRException comes back as is, so rethrowing never wraps it twice.
     */
    public static PRException of(final Throwable e) {
        return e instanceof PRException ? (PRException) e : new PRException(e);
    }

}
