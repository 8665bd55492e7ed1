/*
 * Supplies a four-page pager of audio codec settings. getCount fixes the page count, getPageTitle
 * gives each page an upper-cased localized title, and getItem hands back one fragment per page.
 * Each fragment is created on first request and kept in a public field so the activity can reach
 * it later. Positions 0 to 3 map in the same order in both switches, so a new page needs a case in
 * each and a larger count.
 */
package dk.galbemex.gui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Locale;

import testing.mrido1.gui.R;

public final class AudioCodecPagerAdapter extends FragmentPagerAdapter {
  public AudioCodecActivity.OPUSFragment opusFragment;
  public AudioCodecActivity.SpeexFragment speexFragment;
  public AudioCodecActivity.SpeexVBRFragment speexVBRFragment;
  public AudioCodecActivity.NoAudioFragment noAudioFragment;
  public final AudioCodecActivity activity;

  public AudioCodecPagerAdapter(AudioCodecActivity activity, FragmentManager fm) {
    super(fm, 0);
    this.activity = activity;
  }
  
  /**
   * Number of audio codec sections.
   */
  @Override
  public int getCount() {
    return 4;
  }
  
  /* Title for each audio codec section */
  @Override
  public String getPageTitle(final int position) {
    Locale l = Locale.getDefault();
    AudioCodecActivity ac = activity;
    switch (position) {
    case 0 : return ac.getString(R.string.title_section_opus).toUpperCase(l);
    case 1 : return ac.getString(R.string.title_section_speex).toUpperCase(l);
    case 2 : return ac.getString(R.string.title_section_speexvbr).toUpperCase(l);
    case 3 : return ac.getString(R.string.title_section_noaudio).toUpperCase(l);
    }
    // Positions outside 0 to 3 get no title.
    return null;
  }


  @Override
  public Fragment getItem(int position) {
    switch (position) {
    case 1 :
      if (speexFragment == null)
        speexFragment = new AudioCodecActivity.SpeexFragment();
      return speexFragment;
    case 2 :
      if (speexVBRFragment == null)
        speexVBRFragment = new AudioCodecActivity.SpeexVBRFragment();
      return speexVBRFragment;
    case 3:
      if (noAudioFragment == null)
        noAudioFragment = new AudioCodecActivity.NoAudioFragment();
      return noAudioFragment;
    // Position 0 and any position outside 1 to 3 fall back to the Opus page.
    default :
      if (opusFragment == null)
        opusFragment = new AudioCodecActivity.OPUSFragment();
      return opusFragment;
    }
  }
  
}
