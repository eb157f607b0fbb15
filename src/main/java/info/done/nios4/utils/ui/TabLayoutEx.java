/*
 * Extends the material TabLayout so tabs can be hidden and shown again by tag while keeping their
 * original order. A parallel list of TabInfo records holds the tabs added through addTab, hidden
 * or not, in logical order, and the add and remove methods here update it along with the real
 * tabs. Hiding a tab removes the real tab but keeps its record. Showing it rebuilds a tab from the
 * saved text and tag, at the position given by the number of shown records before it.
 */
package info.done.nios4.utils.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Enhanced tabs layout with removal support
 */
public final class TabLayoutEx extends TabLayout
{
    /**
     * One logical tab: its current Tab object, whether it is displayed, and the text and tag
     * captured when it was added, which are used to rebuild it.
     */
    private static class TabInfo
    {
        private TabLayout.Tab tab;
        private boolean       visible = true;
        private final CharSequence text;
        private final Object       tag;

        public TabInfo(TabLayout.Tab tab)
        {
            this.tab     = tab;
            this.text    = tab.getText();
            this.tag     = tab.getTag();
        }

        @Override
        public String toString()
        {
            // Gives text such as "Home (main): hidden".
            return String.format("%s (%s): %s", text, tag, (visible ? "visible" : "hidden"));
        }
    }


    /// Listener interface for tab selection. It's a default do-nothing implementation of
    /// the one defined in TabLayout.
    public static class OnTabSelectedListener implements TabLayout.OnTabSelectedListener
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {
        }
    }


    /**
     * Includes hidden tabs; the shown entries are kept in the same order as the displayed tabs.
     */
    private final List<TabInfo> tabsInfo = new ArrayList<>();

    public TabLayoutEx(Context context)
    {
        super(context);
    }

    public TabLayoutEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTab(TabLayout.Tab tab, int position, boolean setSelected)
    {
        super.addTab(tab, position, setSelected);
        // The display position is mapped to the index of the visible entry currently there.
        int index = 0;
        // With records [A shown, B hidden, C shown] and position 1, A counts as 0, B is skipped
        // and C matches 1, so the new record goes at index 2, after B and before C; a position
        // equal to the shown count lets the loop run out and append.
        for (int visibleCount = 0; index < tabsInfo.size(); ++index) {
            if (tabsInfo.get(index).visible && visibleCount++ == position) {
                break;
            }
        }
        tabsInfo.add(index, new TabInfo(tab));
    }

    public void hideTabByTag(Object tag)
    {
        for (TabLayout.Tab tab : getTabsByTag(tag)) {
            for (TabInfo tabInfo : getTabsInfoByTab(tab)) {
                tabInfo.visible = false;
            }
            // Calls the base removal so the record stays in tabsInfo; the overridden removeTabAt
            // would delete it.
            super.removeTabAt(tab.getPosition());
        }
    }

    public void showTabByTag(Object tag)
    {
        List<TabInfo>   newTabsInfo = new ArrayList<>();
        for (TabInfo tabInfo : tabsInfo) {
            // Only hidden records whose tag equals the argument are restored, and a null tag
            // matches null.
            if (!tabInfo.visible && Objects.equals(tabInfo.tag, tag)) {
                newTabsInfo.add(tabInfo);
            }
        }
        for (TabInfo tabInfo : newTabsInfo) {
            // The display position is the number of shown records before this one; records
            // restored earlier in this loop already count.
            int topPos = 0;
            for (int pos = 0; pos < tabsInfo.size() && tabsInfo.get(pos) != tabInfo; ++pos) {
                if (tabsInfo.get(pos).visible) {
                    ++topPos;
                }
            }
            // Only text and tag carry over to the new Tab, and the record is pointed at it so
            // later lookups by tab find it.
            TabLayout.Tab tab = this.newTab().setText(tabInfo.text).setTag(tabInfo.tag);
            super.addTab(tab, topPos, false);
            tabInfo.tab = tab;
            tabInfo.visible = true;
        }
    }

    public void removeTabByTag(Object tag)
    {
        // Only displayed tabs are found, so hidden records with this tag stay in tabsInfo.
        for (TabLayout.Tab tab : getTabsByTag(tag)) {
            removeTab(tab);
        }
    }

    @Override
    public void removeTab(TabLayout.Tab tab)
    {
        // Remove the tab from the tabs information first
        for (TabInfo tabInfo : getTabsInfoByTab(tab)) {
            tabsInfo.remove(tabInfo);
        }

        // Then, remove it from the tabs
        super.removeTab(tab);
    }

    @Override
    public void removeTabAt(int position)
    {
        // Remove the tab from the tabs information first
        for (TabInfo tabInfo : getTabsInfoByTab(getTabAt(position))) {
            tabsInfo.remove(tabInfo);
        }

        // Then, remove it from the tabs
        super.removeTabAt(position);
    }

    @Override
    public void removeAllTabs()
    {
        tabsInfo.clear();
        super.removeAllTabs();
    }

    /**
     * Scans displayed tabs only, and returns a separate list because callers remove tabs while
     * looping, which shifts positions.
     */
    private List<TabLayout.Tab> getTabsByTag(Object tag)
    {
        List<TabLayout.Tab> tabs = new ArrayList<>();
        for (int pos = 0; pos < getTabCount(); ++pos) {
            TabLayout.Tab tab = getTabAt(pos);
            if (tab != null && Objects.equals(tab.getTag(), tag)) {
                tabs.add(tab);
            }
        }
        return tabs;
    }

    /**
     * Returns a copy so callers can remove records from tabsInfo while looping over the result.
     */
    private List<TabInfo> getTabsInfoByTab(TabLayout.Tab tab)
    {
        List<TabInfo> tabs = new ArrayList<>();
        for (TabInfo tabInfo : tabsInfo) {
            if (Objects.equals(tabInfo.tab, tab)) {
                tabs.add(tabInfo);
            }
        }
        return tabs;
    }

}
