package shz;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;
import java.util.function.LongPredicate;

public final class IOHelp {

    private IOHelp() {
    }

    /**
     * Skips offset bytes of in and copies the rest (length 0 means all) to out, then closes both.
     * Returns 0 when all was copied, the position reached when stop says true, and -1 on an
     * IOException, after telling onError.
     */
    public static long read(final InputStream in, final long offset, final long length, final OutputStream out, final int bufferSize,
                            final LongPredicate stop, final Consumer<IOException> onError) {
        // Both streams close on every path, the early return for stop included.
        try (InputStream is = in; OutputStream os = out) {
            long position = 0L;
            // skip may move fewer bytes than asked, so it loops; it stops on 0, leaving position
            // short of offset on a short stream.
            for (long n; position < offset && (n = is.skip(offset - position)) > 0; )
                position += n;
            // A length of 0 or below means read to the stream's end.
            final long end = length > 0 ? position + length : Long.MAX_VALUE;
            final byte[] buffer = new byte[bufferSize];
            // Each read is trimmed to end: offset 5 and length 10 give end 15.
            for (int n; position < end && (n = is.read(buffer, 0, (int) Math.min(bufferSize, end - position))) != -1; ) {
                os.write(buffer, 0, n);
                position += n;
                if (stop != null && stop.test(position))
                    return position;
            }
            return 0L;
        } catch (IOException e) {
            if (onError != null)
                onError.accept(e);
            return -1L;
        }
    }

}
