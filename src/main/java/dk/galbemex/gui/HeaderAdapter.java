/*
 * ArrayAdapter that draws preference header rows. The row count comes from the items list given to
 * the superclass, while the icon, badge and title come from the headers list at the same position.
 */
package dk.galbemex.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import testing.mrido1.gui.R;

public final class HeaderAdapter extends ArrayAdapter {
  public final ArrayList headers;
  
  public HeaderAdapter(MainActivity mainActivity, ArrayList items, ArrayList headers) {
    super(mainActivity, R.layout.item_preference_header, items);
    this.headers = headers;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext())
          .inflate(R.layout.item_preference_header, parent, false);
    }
    View v = convertView;
    ArrayList hs = headers;
    // Positions past the end of headers return the view as inflated or recycled, without binding.
    if (position < hs.size()) {
      PreferenceHeader h = (PreferenceHeader) hs.get(position);
      ImageView icon = (ImageView) v.findViewById(R.id.pref_header_icon);
      View badge = v.findViewById(R.id.pref_header_badge);
      TextView title = (TextView) v.findViewById(R.id.pref_header_title);
      // Each sub-view is null-checked, so the layout may omit any of them.
      if (icon != null)
        icon.setImageResource(h.iconRes);
      if (badge != null)
        badge.setBackgroundResource(h.badgeRes);
      if (title != null)
        title.setText(h.title);
    }
    return v;
  }
}
