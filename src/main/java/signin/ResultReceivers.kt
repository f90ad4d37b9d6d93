package signin

import android.content.Intent
import android.os.ResultReceiver

public object ResultReceivers {
    // The hidden activity answers through the receiver and tells the flows apart by the request type.
    @JvmStatic
    fun attach(receiver: ResultReceiver, intent: Intent, requestType: String) {
        intent.putExtra("RESULT_RECEIVER", receiver)
        intent.putExtra("TYPE", requestType)
    }
}
