// Stand-in for the workmanager plugin's generated WorkmanagerFlutterApi: the codec of its messages.
package support

import messaging.MessageCodec

object FlutterTaskApi {
    val codec: Lazy<MessageCodec> = lazy { object : MessageCodec {} }
}
