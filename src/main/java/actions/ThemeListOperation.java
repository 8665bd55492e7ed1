package actions;

import app.listeners.ThemeOperation;

import dk.galbemex.data.SoundThemeStore;

/** Lists the installed sound themes (kind 9) off the UI thread for the theme manager. */
public final class ThemeListOperation implements ThemeOperation {
    public final int kind;
    public final SoundThemeStore store;

    public ThemeListOperation(int kind, SoundThemeStore store) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public Object run() throws Exception {
        return store.listThemes();
    }
}
