package app.parcel;

import android.os.Parcelable;

/** Base of the safe-parcel classes: none of them carries file descriptors. */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
