/*
 * Holds a code, a result code and an optional Intent, reported as a Status and written as a
 * safe-parcel object. writeToParcel writes code and resultCode as 4-byte int fields 1 and 2 and
 * the Intent as field 3.
 */
package app.parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class StatusIntentResult extends AbstractSafeParcelable implements Result {

    public static final Parcelable.Creator<StatusIntentResult> CREATOR = new ParcelCreators(2);
    /**
     * Written to the parcel but ignored by getStatus.
     */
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
        // Only a resultCode of exactly zero gives Status.RESULT_SUCCESS. Any other value, negatives
        // included, gives Status.RESULT_INTERNAL_ERROR.
        return this.resultCode == 0 ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // 20293 is the safe-parcel object header marker
        int header = SafeParcel.beginVariableData(parcel, 20293);
        SafeParcel.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        SafeParcel.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.resultCode);
        // The Intent is written as a nested parcelable with the caller's flags.
        SafeParcel.writeParcelable(parcel, 3, this.data, flags);
        SafeParcel.finishVariableData(parcel, header);
    }
}
