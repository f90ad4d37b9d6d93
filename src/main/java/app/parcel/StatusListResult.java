/*
 * Pairs an optional message with a list of items, and reports a Status that depends only on the
 * message. writeToParcel writes the items as a string list in field 1 and the message as string
 * field 2 inside one variable-data header.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class StatusListResult extends AbstractSafeParcelable implements Result {

    public static final Parcelable.Creator<StatusListResult> CREATOR = new ParcelCreators(3);
    /**
     * Stores the given ArrayList by reference, so later changes made by the caller show up here
     * and in anything parcelled afterwards.
     */
    public final List items;
    public final String message;

    public StatusListResult(String message, ArrayList items) {
        this.items = items;
        this.message = message;
    }

    @Override
    public final Status getStatus() {
        // Any non-null message, even an empty string, gives Status.RESULT_SUCCESS. Only null gives
        // Status.RESULT_INTERNAL_ERROR.
        return this.message != null ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcel.beginVariableData(parcel, 20293);
        // Items are written with writeStringList, so a reader of this parcel gets field 1 back as
        // a list of strings.
        SafeParcel.writeStringList(parcel, 1, this.items);
        SafeParcel.writeString(parcel, 2, this.message);
        SafeParcel.finishVariableData(parcel, header);
    }
}
