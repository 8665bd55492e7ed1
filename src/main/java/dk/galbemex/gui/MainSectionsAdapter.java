/*
 * Drives the main screen pager and reacts to page changes. getCount, getPageTitle and getItem map
 * positions 0 to 5 to channels, chat, private messages, media, files and a preferences page. The
 * preferences page exists only while the display_show_preferences_tab preference is on, and each
 * fragment made is also stored on MainActivity. onPageSelected hides the keyboard and records the
 * page in the activity's section tracker. It also runs refreshes that were deferred while a
 * section was hidden and tells the bound service whether the private messages page is visible.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.FileListState;
import dk.galbemex.data.ClientPrefs;

import androidx.viewpager.widget.ViewPager;

import testing.mrido1.gui.R;

import app.messaging.ServerSession;
import app.messaging.ServiceBinding;

import app.listeners.MainActivityRunnable;
import app.listeners.SectionViewTracker;

public final class MainSectionsAdapter
    extends FragmentPagerAdapter
    implements ViewPager.OnPageChangeListener {
  public final MainActivity mainActivity;

  public MainSectionsAdapter(MainActivity mainActivity, FragmentManager fm) {
    // Behavior flag 1 lets only the current page's fragment reach the resumed state.
    super(fm, 1);
    this.mainActivity = mainActivity;
  }

  @Override
  public void onPageScrollStateChanged(final int position) {
  }

  @Override
  public void onPageScrolled(final int position,
      final float positionOffset, final int positionOffsetPixels) {
  }

  /**
   * @param position
   *            the new selected page
   */
  @Override
  public void onPageSelected(final int position) {

    final MainActivity mainActivity = this.mainActivity;

    InputMethodManager imm = (InputMethodManager) mainActivity
        .getSystemService(Context.INPUT_METHOD_SERVICE);

    // HIDE SOFT-KEYBOARD
    View focus = mainActivity.getCurrentFocus();
    if (focus != null)
      imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);

    // Remember the selected section and its view
    SectionViewTracker sectionViews = mainActivity.sectionViewTracker;
    sectionViews.currentPosition = position;
    sectionViews.currentView = (View) sectionViews.views.get(position);

    FileListState fileList = mainActivity.fileListState;
    // Only page 4 shows files. A file load requested while that page is hidden waits in the
    // pending flag and runs the first time the page is selected.
    fileList.filesVisible = position == 4;
    if (fileList.filesVisible && fileList.pending)
      fileList.load();

    // Each pending flag is cleared before its refresh. For pages 2 and 3, a refreshSection that
    // returns false sets the flag again, so the refresh is retried on the next selection. A null
    // adapter leaves the flag cleared with nothing refreshed.
    if (position == 0
        && mainActivity.pendingChannels) {
      mainActivity.pendingChannels = false;
      mainActivity.refreshChannels(true);
    } else if (position == 1
        && mainActivity.pendingChat) {
      mainActivity.pendingChat = false;
      mainActivity.refreshChat();
    } else if (position == 2
        && mainActivity.pendingPrivate) {
      mainActivity.pendingPrivate = false;
      if (mainActivity.privateMessageAdapter != null) {
        if (!mainActivity.refreshSection(position))
          mainActivity.pendingPrivate = true;
        else
          mainActivity.uiHandler
              .post(new MainActivityRunnable(mainActivity, 2));
      }
    } else if (position == 3
        && mainActivity.pendingMedia) {
      mainActivity.pendingMedia = false;
      if (mainActivity.mediaAdapter != null) {
        if (!mainActivity.refreshSection(position))
          mainActivity.pendingMedia = true;
        else
          mainActivity.mediaAdapter.notifyDataSetChanged();
      }
    }

    // Sync menu items with the visible section.
    mainActivity.invalidateOptionsMenu();

    // Tell the service whether the private messages section is visible
    ServiceBinding serviceBinding = mainActivity.serviceBinding;
    // With no connected service the visibility is not sent, and nothing here sends it later.
    if (serviceBinding != null && serviceBinding.connected
        && mainActivity.getService() != null) {
      mainActivity.getService().setChannelVisible(
          mainActivity.currentChannelName,
          position == 2);
    }
    // Private messages selected: clear unread state of the current channel
    if (position == 2) {
      mainActivity.chatScrollPosition = 0;
      ServiceBinding sb = mainActivity.serviceBinding;
      if (sb != null && sb.connected
          && mainActivity.getService() != null) {
        TeamTalkService ttservice = mainActivity
            .getService();
        ServerSession session = (ServerSession) ttservice.sessionsByChannel.get(mainActivity.currentChannelName);
        if (session != null) {
          // The service-wide unread count is reset only when the shown channel is the service's
          // current one, while the session's state is reset for any channel that has a session.
          if (mainActivity.currentChannelName
              .equals(ttservice.currentChannel))
            ttservice.unreadCount = 0;
          session.state = 0;
        }
      }
      // These two calls run whether or not a service is bound.
      mainActivity.showChannel(mainActivity.currentChannelName);
      mainActivity.refreshMenus();
    }
  }

  @Override
  public int getCount() {
    int sectionsVersion = MainActivity.sectionsVersion;
    // The page count is 5 with the preferences tab off and 6 with it on, so position 5 exists only
    // in the second case.
    return ClientPrefs.getGlobalPrefs(mainActivity).getBoolean("display_show_preferences_tab", false) ? 6 : 5;
  }

  // Drop the preferences page once its tab is hidden
  @Override
  public int getItemPosition(Object object) {
    // Together with getCount, returning POSITION_NONE lets notifyDataSetChanged remove the
    // preferences fragment once the preference is switched off; all other pages keep their
    // fragments.
    if (object instanceof MainActivity.PreferencesSectionFragment) {
      int sectionsVersion = MainActivity.sectionsVersion;
      if (!ClientPrefs.getGlobalPrefs(mainActivity).getBoolean("display_show_preferences_tab", false))
        return -2; // POSITION_NONE
    }
    return -1; // POSITION_UNCHANGED
  }

  @Override
  public CharSequence getPageTitle(int section) {
    final Context ctx = mainActivity;
    switch (section) {
    case 0 :
      return ctx.getText(R.string.title_section_channels);
    case 1 :
      return ctx.getText(R.string.title_section_chat);
    case 2 :
      return ctx.getText(R.string.title_section_private_messages);
    case 3 :
      return ctx.getText(R.string.title_section_media);
    case 4 :
      return ctx.getText(R.string.title_section_files);
    case 5 :
      final int ver = MainActivity.sectionsVersion;
      if (ClientPrefs.getGlobalPrefs(ctx).getBoolean("display_show_preferences_tab", false))
        return ctx.getText(R.string.title_activity_preferences);
      return null;
    default :
      return null;
    }
  }

  @Override
  public Fragment getItem(int position) {
    MainActivity mainActivity = this.mainActivity;
    switch (position) {
    case 1 :
      mainActivity.chatSection = new MainActivity.ChatSectionFragment();
      return mainActivity.chatSection;
    case 2 :
      mainActivity.privateMessagesSection = new MainActivity.PrivateMessagesSectionFragment();
      return mainActivity.privateMessagesSection;
    case 3 :
      mainActivity.mediaSection = new MainActivity.MediaSectionFragment();
      return mainActivity.mediaSection;
    case 4 :
      mainActivity.filesSection = new MainActivity.FilesSectionFragment();
      return mainActivity.filesSection;
    case 5 :
      mainActivity.preferencesSection = new MainActivity.PreferencesSectionFragment();
      return mainActivity.preferencesSection;
    case 0 :
    // Position 0 and any position outside 1 to 5 yield the channels page.
    default :
      mainActivity.channelsSection = new MainActivity.ChannelsSectionFragment();
      return mainActivity.channelsSection;
    }
  }
}
