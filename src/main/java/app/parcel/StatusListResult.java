package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import b3.ParcelCreators;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import n9.h_2;

public final class StatusListResult extends d3.a_2 implements Result {

    public static final Parcelable.Creator<StatusListResult> CREATOR = new ParcelCreators(3);
    public final List items;
    public final String message;

    /**
     * The constructor takes the message first and the items second, the reverse of the field ids
     * written below.
     */
    public StatusListResult(String str, ArrayList arrayList) {
        this.items = arrayList;
        this.message = str;
    }

    @Override
    public final Status getStatus() {
        // Any non-null message, even an empty string, gives Status.e. Only null gives Status.z.
        return this.message != null ? Status.e : Status.z;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = h_2.g0(parcel, 20293);
        h_2.a0(parcel, 1, this.items);
        h_2.Z(parcel, 2, this.message);
        h_2.h0(parcel, header);
    }
}
