/*
 * Hosts a ContatoriEditorFragment as one step of the creation wizard in CreateDatabaseActivity.
 * onActivityCreated adds the editor as a child fragment on first creation, or finds the instance
 * that the child fragment manager restored. proceed first saves pending edits and runs again from
 * the save callback. With nothing left to save, it opens the constants step when
 * SettaggiActivity.costantiIsEmpty returns false, and otherwise finishes the activity with
 * success.
 */
package info.done.nios4.welcome.database;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.settaggi.ContatoriEditorFragment;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.welcome.TransparentFragment;

public class CreateDatabaseSettaggiContatoriFragment extends TransparentFragment {

    @BindView(R.id.main_scroll)
    NestedScrollView mainScroll;

    private Unbinder unbinder;
    /**
     * The child editor, or null if the lookup after re-creation finds no fragment in
     * R.id.container.
     */
    private ContatoriEditorFragment contatoriEditorFragment;


    public static CreateDatabaseSettaggiContatoriFragment newInstance() {
        CreateDatabaseSettaggiContatoriFragment f = new CreateDatabaseSettaggiContatoriFragment();
        return f;
    }

    public CreateDatabaseSettaggiContatoriFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_settaggi_contatori, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child is added only on first creation; after re-creation a new editor would replace
        // the one the child fragment manager restored and lose its edits.
        if(savedInstanceState==null) {
            contatoriEditorFragment = ContatoriEditorFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.container, contatoriEditorFragment).commit();
        } else {
            contatoriEditorFragment = (ContatoriEditorFragment) getChildFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Scrolls to the top at once and again after the next layout pass, since the first call
        // can run before the content is measured; the runnable checks for null because the view
        // may be unbound before it runs.
        mainScroll.fullScroll(View.FOCUS_UP);
        mainScroll.post(new Runnable() {
            @Override
            public void run() {
                if(mainScroll!=null) mainScroll.fullScroll(View.FOCUS_UP);
            }
        });

        if(getActivity()!=null) ((App)getActivity().getApplication()).analyticsSendScreen("Crea database: settaggio contatori");
    }

    @OnClick(R.id.proceed)
    void proceed() {
        // save works through a callback, so proceed calls itself from onSaved and moves on only
        // after saving finishes; a second pass moves on when hasChanges then returns false.
        if(contatoriEditorFragment!=null && contatoriEditorFragment.hasChanges()) {
            contatoriEditorFragment.save(new FragmentSaveableWithChanges.SaveCallback() {
                @Override
                public void onSaved() {
                    proceed();
                }
            });
            return;
        } else {
            // Any constants still need setting, so the wizard continues to the constants step
            // instead of finishing; both branches cast the host, so it must be a
            // CreateDatabaseActivity.
            if(!SettaggiActivity.costantiIsEmpty(requireContext())) {
                ((CreateDatabaseActivity)requireActivity()).loadSettaggiCostantiFragment();
                return;
            }
        }

        ((CreateDatabaseActivity)requireActivity()).finishWithSuccess();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases mainScroll and the click listener; mainScroll is null after this, which the
        // posted runnable guards against.
        unbinder.unbind();
    }
}
