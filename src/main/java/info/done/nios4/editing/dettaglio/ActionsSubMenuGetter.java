/*
 * Defers building the actions submenu. The constructor captures a fragment, a count, a new-record
 * flag, a context and a list, and each request for submenu items passes all of them back to the
 * fragment's buildActionsSubMenu.
 */
package info.done.nios4.editing.dettaglio;

import android.content.Context;

import info.done.nios4.menu.NiosMenuItem;

import java.util.List;

public final class ActionsSubMenuGetter implements info.done.nios4.menu.NiosMenuItem.SubMenuGetter {

  private final DettaglioFragment fragment;
  private final List details;
  private final Context context;
  private final boolean isNew;
  private final int gguidsCount;

  public ActionsSubMenuGetter(DettaglioFragment fragment, int gguidsCount, boolean isNew, Context context, List details) {
    this.fragment = fragment;
    this.gguidsCount = gguidsCount;
    this.isNew = isNew;
    this.context = context;
    this.details = details;
  }

  @Override
  public List getSubMenuItems() {
    return fragment.buildActionsSubMenu(gguidsCount, isNew, context, details);
  }
}
