/*
 * Hosts a CostantiEditorFragment as the last settings step of the creation wizard in
 * CreateDatabaseActivity. onActivityCreated adds the editor as a child on first creation, or looks
 * up the restored instance after re-creation. proceed saves pending edits and runs again from the
 * save callback. With nothing left to save, it finishes the activity with success, because no step
 * follows this one.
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
import info.done.nios4.settaggi.CostantiEditorFragment;
import info.done.nios4.welcome.TransparentFragment;

public class CreateDatabaseSettaggiCostantiFragment extends TransparentFragment {

    @BindView(R.id.main_scroll)
    NestedScrollView mainScroll;

    private Unbinder unbinder;
    /**
     * The child editor, or null if the lookup after re-creation finds nothing in R.id.container.
     */
    private CostantiEditorFragment costantiEditorFragment;


    public static CreateDatabaseSettaggiCostantiFragment newInstance() {
        CreateDatabaseSettaggiCostantiFragment f = new CreateDatabaseSettaggiCostantiFragment();
        return f;
    }

    public CreateDatabaseSettaggiCostantiFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_settaggi_costanti, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adding only on first creation keeps the editor that the child fragment manager restored,
        // together with its unsaved edits.
        if(savedInstanceState==null) {
            costantiEditorFragment = CostantiEditorFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.container, costantiEditorFragment).commit();
        } else {
            costantiEditorFragment = (CostantiEditorFragment) getChildFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The second scroll, posted to run after layout, repeats the first once the content has
        // been measured; the null check covers a view that is unbound before the runnable runs.
        mainScroll.fullScroll(View.FOCUS_UP);
        mainScroll.post(new Runnable() {
            @Override
            public void run() {
                if(mainScroll!=null) mainScroll.fullScroll(View.FOCUS_UP);
            }
        });

        if(getActivity()!=null) ((App)getActivity().getApplication()).analyticsSendScreen("Crea database: settaggio costanti");
    }

    @OnClick(R.id.proceed)
    void proceed() {
        // Saving goes through a callback, so the activity is finished only from the second pass of
        // proceed, after onSaved.
        if(costantiEditorFragment!=null && costantiEditorFragment.hasChanges()) {
            costantiEditorFragment.save(new FragmentSaveableWithChanges.SaveCallback() {
                @Override
                public void onSaved() {
                    proceed();
                }
            });
            return;
        }

        ((CreateDatabaseActivity)requireActivity()).finishWithSuccess();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases mainScroll and the click listener; mainScroll is null after this.
        unbinder.unbind();
    }
}
