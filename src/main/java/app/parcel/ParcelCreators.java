/*
 * Decodes safe-parcel objects in one pass. The object header gives the end position, then each
 * field header is dispatched by kind and field id into two int slots and two object slots.
 * Finally, the slots are cast into the constructor of the kind's class. SafeParcel's readers move
 * the position to the end of each field, so a field is consumed whatever its inner reader took.
 * Nested objects are read through their own creators. Any kind above 3 falls to default and builds
 * a ParcelableTriple.
 */
package app.parcel;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import connection.ConnectionResult;

import java.util.ArrayList;

/**
 * One Parcelable.Creator per kind, each reading back the fields its class's writeToParcel wrote:
 * 0 ConnectionResult, 1 ParcelPayload, 2 StatusIntentResult, 3 StatusListResult,
 * 4 ParcelableTriple. Unknown field ids are skipped; missing ones keep their default.
 */
public final class ParcelCreators implements Parcelable.Creator {
    public final int kind;

    public ParcelCreators(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // Throws IllegalArgumentException when the first header is not an object header.
        int end = SafeParcel.readObjectEnd(parcel);
        int firstInt = 0;
        int secondInt = 0;
        Object firstValue = null;
        Object secondValue = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The id is the low 16 bits; for example, header 0x00040001 is field 1 with a 4-byte
            // size.
            int id = SafeParcel.fieldId(header);
            switch (kind) {
                case 0:
                    // The slot meanings differ by kind; for kind 0, firstInt is the code,
                    // firstValue the PendingIntent and secondValue the message.
                    if (id == 1) firstInt = SafeParcel.readInt(parcel, header);
                    else if (id == 2) firstValue = SafeParcel.readParcelable(parcel, header, PendingIntent.CREATOR);
                    else if (id == 3) secondValue = SafeParcel.readString(parcel, header);
                    else SafeParcel.skip(parcel, header);
                    break;
                case 1:
                    if (id == 1) firstValue = SafeParcel.readBinder(parcel, header);
                    else if (id == 2) secondValue = SafeParcel.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    else SafeParcel.skip(parcel, header);
                    break;
                case 2:
                    if (id == 1) firstInt = SafeParcel.readInt(parcel, header);
                    else if (id == 2) secondInt = SafeParcel.readInt(parcel, header);
                    else if (id == 3) firstValue = SafeParcel.readParcelable(parcel, header, Intent.CREATOR);
                    else SafeParcel.skip(parcel, header);
                    break;
                case 3:
                    if (id == 1) firstValue = SafeParcel.readStringList(parcel, header);
                    else if (id == 2) secondValue = SafeParcel.readString(parcel, header);
                    else SafeParcel.skip(parcel, header);
                    break;
                default:
                    if (id == 1) firstInt = SafeParcel.readInt(parcel, header);
                    else if (id == 2) firstValue = SafeParcel.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    else if (id == 3) secondValue = SafeParcel.readParcelable(parcel, header, ParcelPayload.CREATOR);
                    else SafeParcel.skip(parcel, header);
                    break;
            }
        }
        // The parcel is left at the object's end even if the fields stopped short, so the caller's
        // next read starts after this object.
        parcel.setDataPosition(end);
        switch (kind) {
            case 0:
                return new ConnectionResult(firstInt, (PendingIntent) firstValue, (String) secondValue);
            case 1:
                return new ParcelPayload((IBinder) firstValue, (ConnectionResult) secondValue);
            case 2:
                return new StatusIntentResult(firstInt, secondInt, (Intent) firstValue);
            case 3:
                // The slots cross here: the string in secondValue is passed first, then the list
                // from firstValue.
                return new StatusListResult((String) secondValue, (ArrayList) firstValue);
            default:
                return new ParcelableTriple(firstInt, (ConnectionResult) firstValue, (ParcelPayload) secondValue);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Array types follow the same kind numbering as createFromParcel.
        switch (kind) {
            case 0:
                return new ConnectionResult[size];
            case 1:
                return new ParcelPayload[size];
            case 2:
                return new StatusIntentResult[size];
            case 3:
                return new StatusListResult[size];
            default:
                return new ParcelableTriple[size];
        }
    }
}
