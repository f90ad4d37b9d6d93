package cancellation

import android.os.CancellationSignal

public object CancellationChecks {
    // A flow without a signal cannot be cancelled.
    @JvmStatic
    fun isCanceled(signal: CancellationSignal?): Boolean = signal != null && signal.isCanceled
}
