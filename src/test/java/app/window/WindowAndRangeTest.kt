/*
 * Checks window-metrics lookup and backend choice by vendor API level, the equality, hash and text
 * of the metrics data class, the three kinds of DataStoreInitializer, CharRange and
 * CharProgressionIterator, and two DispatchRunnable kinds. The backend test sets the global
 * WindowExtensionsProvider.device and resets it to null in finally, so tests that follow see no
 * extensions.
 */
package app.window

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import androidx.core.view.WindowInsetsCompat
import androidx.window.extensions.WindowExtensions
import androidx.window.extensions.WindowExtensionsProvider
import androidx.window.extensions.layout.WindowLayoutComponent
import app.worker.DispatchRunnable
import callbacks.ValueConsumer
import fonts.FontHolder
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import range.CharProgressionIterator
import range.CharRange
import widgets.BaselineTextView

@RunWith(RobolectricTestRunner::class)
class WindowAndRangeTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun metricsUseTheSharedFallbackAndTheFactoryPicksBackendsByVersion() {
        // With no backend set, metrics use a SidecarWindowBackend, and the next call returns the
        // same instance.
        val first = WindowSupport.getWindowMetrics(context)
        assertNull(WindowSupport.backend)
        assertTrue(first.windowBackend is SidecarWindowBackend)
        assertSame(first.windowBackend, WindowSupport.getWindowMetrics(context).windowBackend)

        val component = object : WindowLayoutComponent {}
        try {
            // Vendor API levels 2, 1 and 0 each map to their own backend class.
            for ((level, type) in listOf(2 to ExtensionWindowBackendApi2::class.java, 1 to ExtensionWindowBackendApi1::class.java, 0 to ExtensionWindowBackendApi0::class.java)) {
                WindowExtensionsProvider.device = object : WindowExtensions {
                    override fun getVendorApiLevel() = level
                    override fun getWindowLayoutComponent() = component
                }
                assertEquals(type, WindowBackendFactory(0).invoke()!!.javaClass)
            }
        } finally {
            WindowExtensionsProvider.device = null
        }
    }

    @Test
    fun metricsDataComparesBoundsAndInsets() {
        val insets = WindowInsetsCompat.CONSUMED
        val metrics = WindowMetricsData(Bounds(0, 0, 10, 20), insets)
        assertEquals(metrics, WindowMetricsData(Bounds(0, 0, 10, 20), insets))
        assertNotEquals(metrics, WindowMetricsData(Bounds(0, 0, 10, 21), insets))
        assertNotEquals(metrics, Bounds(0, 0, 10, 20))
        // The hash is the bounds hash times 31 plus the insets hash.
        assertEquals(Bounds(0, 0, 10, 20).hashCode() * 31 + insets.hashCode(), metrics.hashCode())
        // The text must match exactly, including the space after the opening parenthesis.
        assertEquals("WindowMetrics( bounds=Bounds(left=0, top=0, right=10, bottom=20), windowInsetsCompat=$insets)", "$metrics")
    }

    @Test
    fun dataStoreInitializerUnregistersOpensOrLocates() {
        var removed: WindowLayoutInfoConsumer? = null
        val consumer = object : WindowLayoutInfoConsumer {}
        val backend = object : WindowBackend { override fun unregisterLayoutChangeCallback(consumer: WindowLayoutInfoConsumer) { removed = consumer } }
        // Kind 0 removes the consumer from the tracker's backend and returns Unit.
        assertEquals(Unit, DataStoreInitializer(0, WindowInfoTrackerImpl(backend), consumer).invoke())
        assertSame(consumer, removed)

        (DataStoreInitializer(1, context, "prefs").invoke() as SharedPreferences).edit().putInt("k", 7).commit()
        // Kind 1 returns the named SharedPreferences, so the committed value is visible through
        // the context.
        assertEquals(7, context.getSharedPreferences("prefs", 0).getInt("k", 0))
        // Kind 2 returns filesDir/datastore/ followed by the store name and .preferences_pb.
        assertEquals(File(context.filesDir, "datastore/settings.preferences_pb"), DataStoreInitializer(2, context, PreferenceDataStore("settings")).invoke())
    }

    @Test
    fun charRangeIteratesComparesAndEnds() {
        assertEquals(listOf('a', 'b', 'c', 'd', 'e'), CharRange('a', 'e').toList())
        // Ranges with first above last are empty and equal each other, and their hash is -1.
        assertEquals(CharRange('b', 'a'), CharRange('z', 'c'))
        assertEquals(-1, CharRange('z', 'c').hashCode())
        assertEquals("a..e", CharRange('a', 'e').toString())

        // Steps from 1 by 3 up to 7 inclusive, giving 1, 4, 7; then hasNext is false and next
        // throws.
        val ints = CharProgressionIterator(1, 7, 3)
        assertEquals(listOf(1, 4, 7), List(3) { ints.next() })
        assertFalse(ints.hasNext())
        assertThrows(NoSuchElementException::class.java) { ints.next() }
        // A single-character range yields one value, then throws.
        val chars = CharRange('a', 'a').iterator()
        chars.next()
        assertThrows(NoSuchElementException::class.java) { chars.next() }
    }

    @Test
    fun dispatchRunnableAppliesTypefaceOrHandsPayloadOn() {
        val view = BaselineTextView(context)
        // Kind 19 sets the holder's view typeface; kind -1 hands the payload to the ValueConsumer.
        DispatchRunnable(19, FontHolder(view), Typeface.MONOSPACE).run()
        assertSame(Typeface.MONOSPACE, view.typeface)

        var received: Any? = null
        DispatchRunnable(-1, ValueConsumer<Any?> { received = it }, "payload").run()
        assertEquals("payload", received)
    }
}
