/*
 * Displays the add-ons splash title and text, with the app name inserted into both strings; the
 * activity places it in the content pane of the two-pane layout. Views are bound when the view is
 * created and released when it is destroyed.
 */
package info.done.nios4.addons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.R;

public class AddonsSplashFragment extends Fragment {

    @BindView(R.id.splash_title) TextView splashTitle;
    @BindView(R.id.splash_text)  TextView splashText;

    private Unbinder unbinder;

    /**
     * No arguments are needed, since the text depends only on resources.
     */
    public static AddonsSplashFragment newInstance() {
        return new AddonsSplashFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_addons_splash, container, false);
        unbinder = ButterKnife.bind(this, root);

        splashTitle.setText(getString(R.string.ADDON_SPLASH_TITLE, getString(R.string.app_name)));
        splashText.setText(getString(R.string.ADDON_SPLASH_TEXT, getString(R.string.app_name)));

        return root;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
