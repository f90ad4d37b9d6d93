package d3;

import android.os.Parcelable;

/** Base of the safe-parcel classes: none of them carries file descriptors. */
public abstract class a_2 implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
