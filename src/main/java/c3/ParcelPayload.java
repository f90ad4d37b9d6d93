package c3;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import b3.ParcelCreators;

import connection.ConnectionResult;

import n9.h_2;

/** The answer to resolving an account: the account accessor's binder and how resolving went. */
public final class ParcelPayload extends d3.a_2 {
    public static final Parcelable.Creator<ParcelPayload> CREATOR = new ParcelCreators(1);

    public final IBinder accessorBinder;
    public final ConnectionResult connectionResult;

    public ParcelPayload(IBinder accessorBinder, ConnectionResult connectionResult) {
        this.accessorBinder = accessorBinder;
        this.connectionResult = connectionResult;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = h_2.g0(parcel, 20293);
        if (accessorBinder != null) {
            int start = h_2.g0(parcel, 1);
            parcel.writeStrongBinder(accessorBinder);
            h_2.h0(parcel, start);
        }
        h_2.Y(parcel, 2, connectionResult, flags);
        h_2.h0(parcel, header);
    }
}
