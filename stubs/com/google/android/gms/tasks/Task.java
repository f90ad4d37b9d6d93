// Stand-in for Google Play services' Task: completes once, with a result or an exception.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Object lock = new Object();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /**
     * The library's Task throws here while incomplete or after a failure; this stub returns null
     * instead.
     */
    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /** A listener added after a failure is called at once; one added before waits for it. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        Exception failure;
        synchronized (lock) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
            failure = exception;
        }
        if (failure != null) {
            // Runs on the calling thread; the library posts it to the main thread.
            listener.onFailure(failure);
        }
        return this;
    }

    void complete(TResult result, Exception exception) {
        List<OnFailureListener> listeners;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            listeners = new ArrayList<>(failureListeners);
            failureListeners.clear();
        }
        if (exception != null) {
            for (OnFailureListener listener : listeners) {
                listener.onFailure(exception);
            }
        }
    }
}
