/*
 * Thin static wrapper that hands a format and its arguments to String.format.
 */
package shz;

public final class Help {

    private Help() {
    }

    public static String format(final String format, final Object... args) {
        return String.format(format, args);
    }

}
