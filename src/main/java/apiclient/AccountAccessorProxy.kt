package apiclient

import android.os.IBinder
import d4.AbstractServiceClient

/** An AccountAccessor in another process, called through its binder. */
class AccountAccessorProxy(
    binder: IBinder,
    descriptor: String,
    kind: Int,
) : AbstractServiceClient(binder, descriptor, kind), AccountAccessor
