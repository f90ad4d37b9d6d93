// Stand-in for the Flutter workmanager plugin's BackgroundWorker: the worker that runs a Dart task.
package dev.fluttercommunity.workmanager

import io.flutter.plugin.common.BinaryMessenger
import work.Data

class BackgroundWorker(
    @JvmField val workerParams: Parameters,
    @JvmField val flutterApi: FlutterApi?,
) {
    /** The worker's parameters: its input data. */
    class Parameters(@JvmField val inputData: Data)

    /** The plugin's Flutter API: the messenger to the Dart side and the suffix of its channel names. */
    class FlutterApi(val messenger: BinaryMessenger, val channelSuffix: String)

    /** The result the worker finished with; null while it runs. */
    var result: Any? = null
        private set

    companion object {
        /** Stops the worker with result; only the first result counts. flags and mask are unused here. */
        @JvmStatic
        fun finish(worker: BackgroundWorker, result: Any, flags: Int, mask: Int) {
            synchronized(worker) {
                if (worker.result == null) worker.result = result
            }
        }
    }
}
