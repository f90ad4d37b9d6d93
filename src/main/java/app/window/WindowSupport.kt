package app.window

import android.content.Context
import java.math.BigInteger

object WindowSupport {

    /**
     * Evaluated on first access only; a null result is kept, and every call then takes the
     * fallback path below.
     */
    val backend: c2.a_2? by lazy(WindowBackendFactory.instance)
    val decorator: a_2 = a_2.a

    @JvmStatic
    fun getWindowMetrics(context: Context): b_2 {
        val value: c2.a_2 = backend ?: run {
            // Creates the shared fallback backend once, guarded by its lock.
            if (e2.m_2.c == null) {
                val lock = e2.m_2.d
                lock.lock()
                try {
                    // Checked again under the lock so a thread that waited does not replace an
                    // instance another thread already built.
                    if (e2.m_2.c == null) {
                        var extension: e2.k? = null
                        try {
                            val version = e2.i_2.b()
                            if (version != null) {
                                val minimum = y1.h_2.f
                                val current = version.e.value as BigInteger
                                // The extension is used only when its version is at least the
                                // minimum and the candidate's check passes.
                                if (current.compareTo(minimum.e.value as BigInteger) >= 0) {
                                    val candidate = e2.k(context)
                                    if (candidate.e()) {
                                        extension = candidate
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                        }
                        // Stored even when the extension is null, so a failed or skipped probe is
                        // not retried on later calls.
                        e2.m_2.c = e2.m_2(extension)
                    }
                } finally {
                    lock.unlock()
                }
            }
            e2.m_2.c
        }
        return b_2(value)
    }
}
