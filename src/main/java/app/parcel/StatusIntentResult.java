package app.parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import b3.ParcelCreators;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import n9.h_2;

/**
 * Parcelable result holding a code, a resultCode and an optional Intent. Only resultCode decides
 * the reported status.
 */
public final class StatusIntentResult extends d3.a_2 implements Result {

    public static final Parcelable.Creator<StatusIntentResult> CREATOR = new ParcelCreators(2);
    public final int code;
    public final Intent data;
    public final int resultCode;

    public StatusIntentResult(int code, int resultCode, Intent data) {
        this.code = code;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final Status getStatus() {
        // Only a resultCode of exactly zero gives Status.e. Any other value, negatives included,
        // gives Status.z.
        return this.resultCode == 0 ? Status.e : Status.z;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // 20293 is the safe-parcel object header marker
        int header = h_2.g0(parcel, 20293);
        // Field ids 1 to 3 are this type's parcel layout. Keep them unchanged when adding fields.
        h_2.f0(parcel, 1, 4);
        parcel.writeInt(this.code);
        h_2.f0(parcel, 2, 4);
        parcel.writeInt(this.resultCode);
        h_2.Y(parcel, 3, this.data, i);
        h_2.h0(parcel, header);
    }
}
