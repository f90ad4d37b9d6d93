package app.devicesecurity;

/**
 * Reports a failed precondition.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Throws IllegalStateException carrying the message, so the caller's error reply names the failed check.
     */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
