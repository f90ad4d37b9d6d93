package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import b3.ParcelCreators;

import c3.ParcelPayload;

import n9.h_2;

/**
 * Parcelable holder for an int id and two nested parcelables. Unlike the status results, it
 * implements no Result.
 */
public final class ParcelableTriple extends d3.a_2 {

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
    public final void writeToParcel(Parcel parcel, int i) {
        int header = h_2.g0(parcel, 20293);
        h_2.f0(parcel, 1, 4);
        parcel.writeInt(this.id);
        // Both nested objects get the caller's flags i, so they are written in the same parcel
        // context.
        h_2.Y(parcel, 2, this.payload, i);
        h_2.Y(parcel, 3, this.extra, i);
        h_2.h0(parcel, header);
    }
}
