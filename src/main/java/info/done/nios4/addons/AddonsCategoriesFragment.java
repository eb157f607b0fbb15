/*
 * Shows the fixed list of add-on categories and a search box, and forwards each choice to
 * AddonsActivity. onCreateView inflates one row per entry of an ordered map. The keys, stored as
 * row tags, are what the activity receives; the values are the localized labels. Tapping a row
 * highlights only that row before selecting its category, and a non-blank search clears all
 * highlights first. The showTitleAndSplash argument decides whether the title, splash text and
 * close button appear; the activity turns it on only in single-pane mode.
 */
package info.done.nios4.addons;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.utils.ui.SearchView;
import info.done.nios4.utils.ui.ViewUtils;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;

public class AddonsCategoriesFragment extends Fragment implements View.OnClickListener, SearchView.OnSearchListener {

    @BindView(R.id.title_wrapper)    View titleWrapper;
    @BindView(R.id.splash)           View splash;
    @BindView(R.id.splash_title)     TextView splashTitle;
    @BindView(R.id.splash_text)      TextView splashText;
    @BindView(R.id.search)           SearchView search;
    @BindView(R.id.close)            View close;
    @BindView(R.id.list)             LinearLayout list;

    private Unbinder unbinder;

    /**
     * Insertion order fixes the on-screen order; keys are the category codes sent to the activity,
     * and values are the labels shown.
     */
    private ListOrderedMap<String, String> categories = new ListOrderedMap<>();

    @SuppressWarnings("WeakerAccess")
    int selected = -1;

    /**
     * The flag travels in the arguments bundle, so it survives the system recreating the fragment.
     */
    public static Fragment newInstance(final boolean showTitleAndSplash) {
        final AddonsCategoriesFragment fragment = new AddonsCategoriesFragment();
        final Bundle args = new Bundle();
        args.putBoolean("showTitleAndSplash", showTitleAndSplash);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_addons_categories, container, false);
        unbinder = ButterKnife.bind(this, root);

        // All three views follow the same flag, and stay hidden when the argument is absent.
        ViewUtils.setVisibility(titleWrapper, getArguments().getBoolean("showTitleAndSplash", false));
        ViewUtils.setVisibility(splash, getArguments().getBoolean("showTitleAndSplash", false));
        ViewUtils.setVisibility(close, getArguments().getBoolean("showTitleAndSplash", false));

        // The app name fills a placeholder in both splash strings.
        splashTitle.setText(getString(R.string.ADDON_SPLASH_TITLE, getString(R.string.app_name)));
        splashText.setText(getString(R.string.ADDON_SPLASH_TEXT, getString(R.string.app_name)));

        search = root.findViewById(R.id.search);
        search.setOnSearchListener(this);

        // If the view is recreated while this fragment instance is kept, putting existing keys
        // only updates their values, so the map keeps six entries in the same order.
        categories.put("print", getString(R.string.ADDON_CATEGORY_PRINT));
        categories.put("report", getString(R.string.ADDON_CATEGORY_REPORT));
        categories.put("dashboard", getString(R.string.ADDON_CATEGORY_DASHBOARD));
        categories.put("extension", getString(R.string.ADDON_CATEGORY_EXTENSION));
        categories.put("section", getString(R.string.ADDON_CATEGORY_SECTION));
        categories.put("service", getString(R.string.ADDON_CATEGORY_SERVICE));

        // Example: index 0 produces a row labelled with ADDON_CATEGORY_PRINT and tagged "print";
        // onClick later passes that tag to selectCategory.
        for (int index = 0; index < categories.size(); index ++) {

            final View item = inflater.inflate(R.layout.item_addons_category, list, false);
            ((TextView) item.findViewById(R.id.label)).setText(categories.getValue(index));
            // ListOrderedMap.get(int) returns the key at that position, so the tag is the category
            // code, not the label.
            item.setTag(categories.get(index));
            item.setOnClickListener(this);

            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        return root;

    }

    @Override
    public void onStart() {
        super.onStart();
        ((App) requireActivity().getApplication()).analyticsSendScreen("Add-ons");
    }

    /**
     * Blank or whitespace-only text is ignored. Like onClick, this acts only when the host is
     * AddonsActivity, so the fragment does nothing elsewhere.
     */
    @Override
    public void search(final String text) {
        if (requireActivity() instanceof AddonsActivity && StringUtils.isNotBlank(text)) {
            for (int index = 0; index < list.getChildCount(); index ++) {
                final TextView label = list.getChildAt(index).findViewById(R.id.label);
                label.setTextColor(Color.BLACK);
                label.setBackgroundColor(Color.TRANSPARENT);
            }
            ((AddonsActivity) requireActivity()).search(text);
        }
    }

    /**
     * Example: tapping the third row turns its label white on grey and every other label black on
     * transparent, then sends "dashboard" to the activity.
     */
    @Override
    public void onClick(View v) {
        if (requireActivity() instanceof AddonsActivity) {
            for (int index = 0; index < list.getChildCount(); index ++) {
                final View item = list.getChildAt(index);
                final TextView label = item.findViewById(R.id.label);
                label.setTextColor(item == v ? Color.WHITE : Color.BLACK);
                label.setBackgroundColor(item == v ? Color.parseColor("#808080") : Color.TRANSPARENT);
            }
            ((AddonsActivity) requireActivity()).selectCategory((String) v.getTag());
        }
    }

    @Optional
    @SuppressWarnings("unused")
    @OnClick(R.id.close)
    void close() {
        // Delegates to the activity's Back handling, which pops the back stack or finishes and
        // applies the close fade.
        requireActivity().onBackPressed();
    }

    /**
     * Bindings are released with the view, because the fragment object and its categories map can
     * outlive it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
