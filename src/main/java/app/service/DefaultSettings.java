/*
 * Field-less singleton value whose equals checks the type and then five FeedbackSyncTask.areEqual
 * calls on null pairs, and whose hash code is fixed.
 */
package app.service;

import i2.FeedbackSyncTask;

import java.util.Arrays;

public final class DefaultSettings {
    public static final DefaultSettings INSTANCE = new DefaultSettings();

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DefaultSettings)) {
            return false;
        }
        // Every optional value is unset, so only nulls are compared.
        return FeedbackSyncTask.areEqual(null, null) && FeedbackSyncTask.areEqual(null, null) && FeedbackSyncTask.areEqual(null, null) && FeedbackSyncTask.areEqual(null, null) && FeedbackSyncTask.areEqual(null, null);
    }

    @Override
    public final int hashCode() {
        // The array is rebuilt on each call, but its contents are constants, so every instance
        // gives the same hash.
        return Arrays.hashCode(new Object[]{false, false, null, false, false, null, null, null, null});
    }
}
