package logging.util;

import timber.log.Timber;

/**
 * Log lines through Timber.
 */
public class Logger {
    public static void debug(String msg) {
        Timber.d(msg);
    }

    public static void error(String msg) {
        Timber.e(msg);
    }
}
