/*
 * Writes caught throwables to the Android log under the ExceptionReporter tag, together with their
 * stack trace.
 */
package unnamed;

import android.util.Log;

/**
 * Reports exceptions that are caught and not rethrown.
 */
public final class ExceptionReporter {
    private ExceptionReporter() {
    }

    public static void report(Throwable e) {
        Log.e("ExceptionReporter", "Caught exception", e);
    }
}
