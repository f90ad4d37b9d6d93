/*
 * Carries an int id, a connection result and an extra ParcelPayload through a Parcel in
 * safe-parcel layout. writeToParcel writes id as field 1 and the two nested parcelables as fields
 * 2 and 3 inside one variable-data header.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableTriple extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ParcelableTriple> CREATOR = new ParcelCreators(4);

    public final int id;

    public final ParcelPayload extra;

    public final connection.ConnectionResult payload;

    public ParcelableTriple(int id, connection.ConnectionResult payload, ParcelPayload extra) {
        this.id = id;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned header position is handed to finishVariableData after the last field, which
        // closes the object.
        int header = SafeParcel.beginVariableData(parcel, 20293);
        // Declares field 1 with a 4-byte body, matching the single int written next.
        SafeParcel.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.id);
        // Both nested objects get the caller's flags, so they are written in the same parcel
        // context.
        SafeParcel.writeParcelable(parcel, 2, this.payload, flags);
        SafeParcel.writeParcelable(parcel, 3, this.extra, flags);
        SafeParcel.finishVariableData(parcel, header);
    }
}
