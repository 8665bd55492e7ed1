/*
 * Maps a database cursor to a list of TransportContext values, one per remaining row, reading the
 * backend name from column 1, a priority from the int in column 2 and optional Base64 extras from
 * column 3. The shared INSTANCE holds no state.
 */
package app.transport.store;

import android.database.Cursor;
import android.util.Base64;

import convert.PriorityConverter;

import java.util.ArrayList;

import model.TransportContext;

import schema.Priority;

public final class TransportContextReader implements CursorMapper {
    public static final TransportContextReader INSTANCE;

    static {
        INSTANCE = new TransportContextReader();
    }

    public TransportContextReader() {
        super();
    }

    @Override
    public final Object apply(Object source) {
        ArrayList contexts = new ArrayList();
        // Reading starts from the cursor's current position and leaves it past the last row; the
        // cursor is not closed here.
        while(((Cursor)source).moveToNext()) {
            String backendName = ((Cursor)source).getString(1);
            if(backendName == null) {
                // A null backend name aborts the whole mapping, not just that row.
                throw new NullPointerException("Null backendName");
            }

            Priority priority = PriorityConverter.fromInt(((Cursor)source).getInt(2));
            String extras = ((Cursor)source).getString(3);
            // Flag 0 is Base64.DEFAULT; a null column gives null extras, not an empty array.
            byte[] extraBytes = extras == null ? null : Base64.decode(extras, 0);
            contexts.add(new TransportContext(backendName, extraBytes, priority));
        }

        return contexts;
    }
}
