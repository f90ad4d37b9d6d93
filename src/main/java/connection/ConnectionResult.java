/*
 * Carries a connection outcome across a Parcel. writeToParcel writes the three fields as numbered
 * entries inside one variable-length block, and toString renders them as text.
 */
package connection;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreators;

import app.parcel.SafeParcel;

/** The outcome of connecting to a service: errorCode 0 is success; resolution may fix a failure. */
public final class ConnectionResult extends app.parcel.AbstractSafeParcelable {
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
        // The returned header position is handed back to finishVariableData after the last field,
        // so every field must be written between the two calls.
        int header = SafeParcel.beginVariableData(parcel, 20293);
        // Field 1 gets its header written by hand before the raw int. Fields 2 and 3 go through
        // helpers that take their field number.
        SafeParcel.writeHeader(parcel, 1, 4);
        parcel.writeInt(errorCode);
        SafeParcel.writeParcelable(parcel, 2, resolution, flags);
        SafeParcel.writeString(parcel, 3, message);
        SafeParcel.finishVariableData(parcel, header);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + ", message=" + message + "}";
    }
}
