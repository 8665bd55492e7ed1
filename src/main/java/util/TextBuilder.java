package util;

/** The voice effects are numbered 1 (off) to 25; their list index is one less. */
public final class TextBuilder {
    private TextBuilder() {
    }

    /** The list index of an effect number. */
    public static int ordinal(int effect) {
        return effect - 1;
    }

    /** The effect numbers 1..count in list order. */
    public static int[] values(int count) {
        int[] effects = new int[count];
        for (int i = 0; i < count; i++) {
            effects[i] = i + 1;
        }
        return effects;
    }
}
