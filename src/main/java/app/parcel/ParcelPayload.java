/*
 * Carries an account accessor binder and a ConnectionResult through a Parcel in safe-parcel
 * layout. writeToParcel wraps fields 1 and 2 in one object, and CREATOR reads them back.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import connection.ConnectionResult;

/** The answer to resolving an account: the account accessor's binder and how resolving went. */
public final class ParcelPayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelPayload> CREATOR = new ParcelCreators(1);

    public final IBinder accessorBinder;
    public final ConnectionResult connectionResult;

    public ParcelPayload(IBinder accessorBinder, ConnectionResult connectionResult) {
        this.accessorBinder = accessorBinder;
        this.connectionResult = connectionResult;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcel.beginVariableData(parcel, 20293);
        // A null binder writes no field, and the reader then leaves its value null.
        if (accessorBinder != null) {
            int start = SafeParcel.beginVariableData(parcel, 1);
            parcel.writeStrongBinder(accessorBinder);
            SafeParcel.finishVariableData(parcel, start);
        }
        SafeParcel.writeParcelable(parcel, 2, connectionResult, flags);
        // The object's size is filled in only after both fields are written.
        SafeParcel.finishVariableData(parcel, header);
    }
}
