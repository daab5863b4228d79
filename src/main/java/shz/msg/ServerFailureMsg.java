package shz.msg;

import shz.Help;
import shz.PRException;

/**
 * Checks that fail with a formatted message.
 */
public final class ServerFailureMsg {

    private ServerFailureMsg() {
    }

    /**
     * Throws a PRException with the formatted message when condition is true.
     */
    public static void requireNon(final boolean condition, final String format, final Object... args) {
        // Formats only on failure, so a passing check never calls String.format.
        if (condition)
            throw new PRException(Help.format(format, args));
    }

}
