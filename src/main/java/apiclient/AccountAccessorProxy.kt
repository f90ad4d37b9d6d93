package apiclient

import android.os.IBinder

/** An AccountAccessor in another process, called through its binder. */
class AccountAccessorProxy(
    binder: IBinder,
    descriptor: String,
    kind: Int,
) : AbstractServiceClient(binder, descriptor, kind), AccountAccessor
