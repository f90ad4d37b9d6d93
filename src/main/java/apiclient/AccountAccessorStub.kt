package apiclient

import android.os.Binder
import android.os.IBinder

/**
 * An AccountAccessor in this process: its binder's queryLocalInterface(value) gives it back.
 */
open class AccountAccessorStub : Binder(), AccountAccessor {
    init {
        attachInterface(this, value)
    }

    override fun asBinder(): IBinder = this

    companion object {
        /** The interface descriptor. */
        @JvmField
        val value: String = "com.google.android.gms.common.internal.IAccountAccessor"
    }
}
