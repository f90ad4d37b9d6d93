package apiclient

import android.os.IInterface

/** The service interface com.google.android.gms.common.internal.IAccountAccessor. */
interface AccountAccessor : IInterface
