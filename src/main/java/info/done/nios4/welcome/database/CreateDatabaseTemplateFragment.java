/*
 * A wizard page with two buttons bound by ButterKnife. Each button calls the matching selection
 * method of the host CreateDatabaseActivity.
 */
package info.done.nios4.welcome.database;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.welcome.TransparentFragment;

/**
 * First wizard step: the template comes from the web list or from a file picked on the device.
 */
public class CreateDatabaseTemplateFragment extends TransparentFragment {

    private Unbinder unbinder;

    public static CreateDatabaseTemplateFragment newInstance() {
        return new CreateDatabaseTemplateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_template, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.template_web)
    void templateWeb() {
        ((CreateDatabaseActivity) requireActivity()).selectTemplateWeb();
    }

    @OnClick(R.id.template_browse)
    void templateBrowse() {
        ((CreateDatabaseActivity) requireActivity()).selectTemplateBrowse();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the view is destroyed removes the click listeners, so they can no longer
        // reach this fragment.
        unbinder.unbind();
    }
}
