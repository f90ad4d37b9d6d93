package b3;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableTriple;
import app.parcel.StatusIntentResult;
import app.parcel.StatusListResult;

import c3.ParcelPayload;

import connection.ConnectionResult;

import java.util.ArrayList;

import n9.h_2;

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
        int end = h_2.readObjectEnd(parcel);
        int firstInt = 0;
        int secondInt = 0;
        Object firstValue = null;
        Object secondValue = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int id = h_2.fieldId(header);
            switch (kind) {
                case 0:
                    if (id == 1) firstInt = h_2.readInt(parcel, header);
                    else if (id == 2) firstValue = h_2.readParcelable(parcel, header, PendingIntent.CREATOR);
                    else if (id == 3) secondValue = h_2.readString(parcel, header);
                    else h_2.skip(parcel, header);
                    break;
                case 1:
                    if (id == 1) firstValue = h_2.readBinder(parcel, header);
                    else if (id == 2) secondValue = h_2.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    else h_2.skip(parcel, header);
                    break;
                case 2:
                    if (id == 1) firstInt = h_2.readInt(parcel, header);
                    else if (id == 2) secondInt = h_2.readInt(parcel, header);
                    else if (id == 3) firstValue = h_2.readParcelable(parcel, header, Intent.CREATOR);
                    else h_2.skip(parcel, header);
                    break;
                case 3:
                    if (id == 1) firstValue = h_2.readStringList(parcel, header);
                    else if (id == 2) secondValue = h_2.readString(parcel, header);
                    else h_2.skip(parcel, header);
                    break;
                default:
                    if (id == 1) firstInt = h_2.readInt(parcel, header);
                    else if (id == 2) firstValue = h_2.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    else if (id == 3) secondValue = h_2.readParcelable(parcel, header, ParcelPayload.CREATOR);
                    else h_2.skip(parcel, header);
                    break;
            }
        }
        parcel.setDataPosition(end);
        switch (kind) {
            case 0:
                return new ConnectionResult(firstInt, (PendingIntent) firstValue, (String) secondValue);
            case 1:
                return new ParcelPayload((IBinder) firstValue, (ConnectionResult) secondValue);
            case 2:
                return new StatusIntentResult(firstInt, secondInt, (Intent) firstValue);
            case 3:
                return new StatusListResult((String) secondValue, (ArrayList) firstValue);
            default:
                return new ParcelableTriple(firstInt, (ConnectionResult) firstValue, (ParcelPayload) secondValue);
        }
    }

    @Override
    public Object[] newArray(int size) {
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
