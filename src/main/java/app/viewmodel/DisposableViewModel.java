/*
 * ViewModel that owns an IntSparseArray of disposables, created empty with each instance, plus a
 * static CLEANUP_ORDER shared by all instances; its override of b resets the array's slots and
 * sets its size back to zero.
 */
package app.viewmodel;

import android.support.v4.media.d_2;

import androidx.lifecycle.q0_2;

import app.dialog.ProfileOrder;

import collection.IntSparseArray;

public class DisposableViewModel extends q0_2 {
    public static final ProfileOrder CLEANUP_ORDER;
    public final IntSparseArray disposables;

    static {
        CLEANUP_ORDER = new ProfileOrder(3);
    }

    public DisposableViewModel() {
        super();
        this.disposables = new IntSparseArray();
    }

    @Override
    public final void b() {
        final IntSparseArray disposables = this.disposables;
        final int size = disposables.size;
        if (size > 0) {
            throw d_2.b(disposables.values[0]);
        }
        final Object[] values = disposables.values;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        disposables.size = 0;
    }
}
