package dk.galbemex.gui;

/**
 * A row of the preferences tab: its icon, the badge drawn behind it, its title and the
 * PreferencesActivity fragment it opens.
 */
public final class PreferenceHeader {
    public final int iconRes;
    public final int badgeRes;
    public final CharSequence title;
    public final String fragment;

    public PreferenceHeader(int iconRes, int badgeRes, CharSequence title, String fragment) {
        this.iconRes = iconRes;
        this.badgeRes = badgeRes;
        this.title = title;
        this.fragment = fragment;
    }
}
