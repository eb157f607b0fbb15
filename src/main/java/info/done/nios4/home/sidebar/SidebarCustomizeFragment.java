/*
 * Shows the sidebar's customize panel, with two buttons that open web addresses taken from string
 * resources and a back button. Views are bound in onCreateView and released in onDestroyView.
 */
package info.done.nios4.home.sidebar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.R;

public class SidebarCustomizeFragment extends Fragment {

    public static SidebarCustomizeFragment newInstance() {
        return new SidebarCustomizeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar_customize, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    //
    // Click listeners
    //

    @OnClick(R.id.video)
    void video() {
        // ACTION_VIEW hands the parsed URI to whichever app handles it; startActivity throws
        // ActivityNotFoundException if none does.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.config_video_url))));
    }
    
    @OnClick(R.id.developer)
    void marketplace() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.config_developer_url))));
    }

    @OnClick(R.id.back)
    void back() {
        Fragment parent = getParentFragment();

        // Going back is delegated to the enclosing SidebarFragment; hosted anywhere else, the
        // button does nothing.
        if (parent instanceof SidebarFragment) {
            ((SidebarFragment) parent).onBackPressed();
        }
    }

    //
    // Fragment lifetime
    //

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }
}
