/*
 * Parcelable that travels as a live binder: writeToParcel creates a BinderStub around this object
 * on first use, keeps it in `binder`, and writes its IBinder, so later writes reuse the same stub.
 */
package app.binder;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableBinder implements Parcelable {
    public static final Creator<ParcelableBinder> CREATOR = new android.support.v4.media.a_2(11);
    public BinderInterface binder;

    public void onCallback(int resultCode, Bundle resultData) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        BinderInterface iface;
        // The lock keeps two threads writing at once from each creating their own stub.
        synchronized (this) {
            iface = this.binder;
            if (iface == null) {
                iface = new BinderStub(this);
                this.binder = iface;
            }
            parcel.writeStrongBinder(iface.asBinder());
        }
    }
}
