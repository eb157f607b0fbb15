/*
 * Passes each newly selected tab's position to the fragment as its current tab index, with false
 * as the second argument. Only selection is handled.
 */
package info.done.nios4.editing.dettaglio;

import com.google.android.material.tabs.TabLayout;

import info.done.nios4.utils.ui.TabLayoutEx;

class TabSelectedListener extends TabLayoutEx.OnTabSelectedListener {

  final DettaglioFragment fragment;

  TabSelectedListener(DettaglioFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onTabSelected(TabLayout.Tab tab) {
    fragment.setCurrentTabIndex(tab.getPosition(), false);
  }
}
