package apiclient

import android.os.Binder
import android.os.IBinder

/**
 * An AccountAccessor in this process: its binder's queryLocalInterface(DESCRIPTOR) gives it back.
 */
open class AccountAccessorStub : Binder(), AccountAccessor {
    init {
        attachInterface(this, DESCRIPTOR)
    }

    override fun asBinder(): IBinder = this

    companion object {
        /** The interface descriptor. */
        @JvmField
        val DESCRIPTOR: String = "com.google.android.gms.common.internal.IAccountAccessor"
    }
}
