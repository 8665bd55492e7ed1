/*
 * Binds a catalog row's view once and keeps its name, details and action views, so the adapter can
 * fill them without looking them up again.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.gui.databinding.ItemSoundThemeCatalogBinding;

/** A row of the sound theme catalog (item_sound_theme_catalog). */
public final class SoundThemeViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView detailsView;
    public final Button actionButton;
    /**
     * Not set here; it stays 0 until code outside the holder assigns it.
     */
    public int actionId;

    public SoundThemeViewHolder(View view) {
        super(view);
        ItemSoundThemeCatalogBinding binding = ItemSoundThemeCatalogBinding.bind(view);
        nameView = binding.soundThemeItemName;
        detailsView = binding.soundThemeItemMeta;
        actionButton = binding.soundThemeItemAction;
    }
}
