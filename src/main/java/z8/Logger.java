package z8;

/**
 * Reports a failed precondition.
 */
public final class Logger {
    private Logger() {
    }

    /**
     * Throws IllegalStateException carrying the message, so the caller's error reply names the failed check.
     */
    public static void log(String message) {
        throw new IllegalStateException(message);
    }
}
