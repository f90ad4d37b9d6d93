package connection;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import b3.ParcelCreators;

import n9.h_2;

/** The outcome of connecting to a service: errorCode 0 is success; resolution may fix a failure. */
public final class ConnectionResult extends d3.a_2 {
    public static final Parcelable.Creator<ConnectionResult> CREATOR = new ParcelCreators(0);

    public final int errorCode;
    public final PendingIntent resolution;
    public final String message;

    public ConnectionResult(int errorCode, PendingIntent resolution, String message) {
        this.errorCode = errorCode;
        this.resolution = resolution;
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = h_2.g0(parcel, 20293);
        h_2.f0(parcel, 1, 4);
        parcel.writeInt(errorCode);
        h_2.Y(parcel, 2, resolution, flags);
        h_2.Z(parcel, 3, message);
        h_2.h0(parcel, header);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + ", message=" + message + "}";
    }
}
