/*
 * Saved state that adds an int-keyed sparse map of child states to the base state. Writing stores
 * the count, then a key array, then a Parcelable array; the Parcel constructor reads them back in
 * that same order and rebuilds the map with append.
 */
package app.layout.behavior;

import app.tasks2.SavedStateCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import state.SavedStateBase;

public final class BehaviorSavedState extends SavedStateBase {
    public static final Creator<BehaviorSavedState> CREATOR = new SavedStateCreator(2);
    public SparseArray childStates;

    public BehaviorSavedState(final Parcel parcel, final ClassLoader classLoader) {
        super(parcel, classLoader);
        // The count is read first because both arrays must be sized to the written length before
        // they can be filled.
        final int count = parcel.readInt();
        final int[] keys = new int[count];
        parcel.readIntArray(keys);
        final Parcelable[] parcelableArray = parcel.readParcelableArray(classLoader);
        this.childStates = new SparseArray(count);
        for (int i = 0; i < count; ++i) {
            this.childStates.append(keys[i], (Object) parcelableArray[i]);
        }
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        super.writeToParcel(parcel, n);
        final SparseArray childStates = this.childStates;
        int size = 0;
        // A null map is written as size 0, so reading it back gives an empty map rather than null.
        if (childStates != null) {
            size = childStates.size();
        }
        parcel.writeInt(size);
        final int[] keys = new int[size];
        final Parcelable[] states = new Parcelable[size];
        for (int i = 0; i < size; ++i) {
            keys[i] = this.childStates.keyAt(i);
            // Each value is cast to Parcelable, so a value of any other type fails here with
            // ClassCastException.
            states[i] = (Parcelable) this.childStates.valueAt(i);
        }
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(states, n);
    }

    public BehaviorSavedState(final Parcelable superState) {
        super(superState);
    }
}
