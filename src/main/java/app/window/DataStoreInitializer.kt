/*
 * Acts as a zero-argument function whose action is picked by source. 0 unregisters a layout
 * callback from a tracker's backend and returns Unit. 1 opens private SharedPreferences named by
 * transform. Any other value returns a data store's preferences file.
 */
package app.window

import android.content.Context
import java.io.File
import kotlin.jvm.internal.Lambda

class DataStoreInitializer(
    val source: Int,
    val receiver: Any?,
    val transform: Any?,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return when (source) {
            0 -> {
                (receiver as WindowInfoTrackerImpl).windowBackend.unregisterLayoutChangeCallback(transform as WindowLayoutInfoConsumer)
                Unit
            }

            1 -> {
                (receiver as Context).getSharedPreferences(transform as String, Context.MODE_PRIVATE)
            }

            else -> {
                val context = receiver as Context
                val dataStore = transform as PreferenceDataStore
                // A store named settings maps to filesDir/datastore/settings.preferences_pb under
                // the application context.
                File(context.applicationContext.filesDir, "datastore/${dataStore.name}.preferences_pb")
            }
        }
    }
}
