/*
 * A Function whose mapping is chosen by kind: a file to its name, a sound theme entry to its
 * display name, a fresh map or translation slot, a user to a lower-cased nickname, and by default
 * an activity to a new ViewTranslator.
 */
package dk.galbemex.data;

import android.app.Activity;

import dk.galbemex.User;
import dk.galbemex.gui.MainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.function.Function;

import app.listeners.TranslationSlot;
import app.listeners.ViewTranslator;

public final class ValueMapper implements Function {
    public final int kind;

    public ValueMapper(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((File) obj).getName();
            case 1:
                return ((SoundThemeEntry) obj).metadata.name;
            case 2:
                // Kinds 2 and 3 ignore their input and return a new object on every call.
                return new HashMap();
            case 3:
                String str = (String) obj;
                return new TranslationSlot();
            case 4:
                User user = (User) obj;
                int i = MainActivity.sortMode;
                // Kinds 4 and 5 lower-case with Locale.ROOT, so the result does not change with
                // the device language. A null nickname throws NullPointerException here, unlike in
                // ItemComparator's user ordering.
                return user.szNickname.toLowerCase(Locale.ROOT);
            case 5:
                return ((User) obj).szNickname.toLowerCase(Locale.ROOT);
            default:
                return new ViewTranslator((Activity) obj);
        }
    }
}
