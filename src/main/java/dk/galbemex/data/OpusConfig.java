package dk.galbemex.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** A spinner adapter whose entries are labels, each standing for an int value. */
public final class OpusConfig extends ArrayAdapter<String> {
    private final ArrayList<Integer> values = new ArrayList<>();

    public OpusConfig(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void add(int value, String label) {
        values.add(value);
        add(label);
    }

    /** The value at the position, or def when there is no entry there. */
    public int valueAt(int position, int def) {
        return position >= 0 && position < values.size() ? values.get(position) : def;
    }

    /** The position of the value, or def when no entry has it. */
    public int positionOf(int value, int def) {
        int position = values.indexOf(value);
        return position >= 0 ? position : def;
    }
}
