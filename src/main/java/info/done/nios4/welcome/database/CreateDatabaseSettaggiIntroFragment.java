/*
 * Intro step of the create-database settings flow. When attached, it reads three flags from
 * SettaggiActivity. Two of them set whether the info and counters tips are shown, and all three
 * decide which step the two buttons open next. The host must be a CreateDatabaseActivity, because
 * both click handlers cast requireActivity() to it.
 */
package info.done.nios4.welcome.database;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.nios4.welcome.TransparentFragment;

public class CreateDatabaseSettaggiIntroFragment extends TransparentFragment {

    @BindView(R.id.main_scroll) ScrollView mainScroll;
    @BindView(R.id.tip_info) View tipInfo;
    @BindView(R.id.tip_contatori) View tipContatori;

    private boolean infoExists;
    private boolean contatoriIsEmpty;
    private boolean costantiIsEmpty;

    private Unbinder unbinder;

    public static CreateDatabaseSettaggiIntroFragment newInstance() {
        return new CreateDatabaseSettaggiIntroFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The flags are read once here, before onCreateView runs, so tip visibility and button
        // routing stay based on the same values for as long as the fragment is attached.
        infoExists = SettaggiActivity.infoExists(context);
        contatoriIsEmpty = SettaggiActivity.contatoriIsEmpty(context);
        costantiIsEmpty = SettaggiActivity.costantiIsEmpty(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_settaggi_intro, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Each tip is shown only when its step will actually be offered by proceed().
        ViewUtils.setVisibility(tipInfo, infoExists);
        ViewUtils.setVisibility(tipContatori, !contatoriIsEmpty);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Scorre in cima subito e di nuovo dopo il layout
        mainScroll.fullScroll(View.FOCUS_UP);
        // The posted run happens after layout. By then onDestroyView may have unbound the views,
        // which sets mainScroll to null, hence the check.
        mainScroll.post(new Runnable() {
            @Override
            public void run() {
                if (mainScroll != null) {
                    mainScroll.fullScroll(View.FOCUS_UP);
                }
            }
        });

        if (getActivity() != null) {
            ((App) getActivity().getApplication()).analyticsSendScreen("Crea database: intro settaggi");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the view fields and removes the click listeners bound in onCreateView, so nothing
        // keeps pointing at the destroyed view.
        unbinder.unbind();
    }

    /**
     * Skips both the info and counters steps. It goes to constants if there are any, otherwise it
     * ends the flow.
     */
    @OnClick(R.id.skip) void skip() {
        if (!costantiIsEmpty) {
            ((CreateDatabaseActivity) requireActivity()).loadSettaggiCostantiFragment();
        } else {
            ((CreateDatabaseActivity) requireActivity()).finishWithSuccess();
        }
    }

    /**
     * Opens the first step that applies, in the order info, counters, constants. For example, with
     * infoExists false, contatoriIsEmpty true and costantiIsEmpty false, it opens the constants
     * fragment. With all three steps empty it finishes.
     */
    @OnClick(R.id.proceed) void proceed() {
        if (infoExists) {
            ((CreateDatabaseActivity) requireActivity()).loadSettaggiInfoFragment();
        } else if (!contatoriIsEmpty) {
            ((CreateDatabaseActivity) requireActivity()).loadSettaggiContatoriFragment();
        } else if (!costantiIsEmpty) {
            ((CreateDatabaseActivity) requireActivity()).loadSettaggiCostantiFragment();
        } else {
            ((CreateDatabaseActivity) requireActivity()).finishWithSuccess();
        }
    }
}
