/*
 * Lets the user edit the record of the "info" table as the first settings step of the creation
 * wizard, using an embedded DettaglioFragment. On first creation it reads the table from the
 * current database. It edits the first row if there is one, or opens a new record otherwise, and
 * trims the detail view down to its contents. proceed saves pending edits, then goes to the
 * counters step, or else the constants step, or else finishes the activity with success.
 */
package info.done.nios4.welcome.database;

import android.content.ContentValues;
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
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.welcome.TransparentFragment;

import java.util.List;

public class CreateDatabaseSettaggiInfoFragment extends TransparentFragment {

    @BindView(R.id.main_scroll)
    NestedScrollView mainScroll;

    private Unbinder unbinder;
    /**
     * The child detail fragment, or null if the lookup after re-creation finds nothing in
     * R.id.container.
     */
    private DettaglioFragment dettaglioFragment;


    public static CreateDatabaseSettaggiInfoFragment newInstance() {
        CreateDatabaseSettaggiInfoFragment f = new CreateDatabaseSettaggiInfoFragment();
        return f;
    }

    public CreateDatabaseSettaggiInfoFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_settaggi_info, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState==null) {
            // All four filter arguments are null, so rows holds every record of "info". With at
            // least one row, the first row's gguid opens that record for editing; with none, a new
            // record is created.
            List<ContentValues> rows = DatabaseManager.getCurrentSynconeNN(requireContext()).modelForTable("info", null, null, null, null);
            if(rows.size()>0) {
                dettaglioFragment = DettaglioFragment.newInstanceForEditing("info", rows.get(0).getAsString("gguid"));
            } else {
                dettaglioFragment = DettaglioFragment.newInstanceForNew("info", null, null);
            }

            // lasciamo solo il tab contenuti
            dettaglioFragment.setTabsVisibility(false);
            // The content list does not scroll on its own, so main_scroll, which onStart resets to
            // the top, scrolls the whole step.
            dettaglioFragment.setPanelContentListScrollable(false);
            dettaglioFragment.setToolbarBottomVisibility(false);

            dettaglioFragment.setForceSchemesPhone(true);

            // This setup happens only on first creation; after re-creation the restored child
            // keeps the settings it was given.
            getChildFragmentManager().beginTransaction().replace(R.id.container, dettaglioFragment).commit();
        } else {
            dettaglioFragment = (DettaglioFragment) getChildFragmentManager().findFragmentById(R.id.container);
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

        if(getActivity()!=null) ((App)getActivity().getApplication()).analyticsSendScreen("Crea database: settaggio info");
    }

    @OnClick(R.id.proceed)
    void proceed() {
        // Saving goes through a callback, so navigation happens only on the second pass of
        // proceed, after onSaved.
        if(dettaglioFragment!=null && dettaglioFragment.hasChanges()) {
            dettaglioFragment.save(new FragmentSaveableWithChanges.SaveCallback() {
                @Override
                public void onSaved() {
                    proceed();
                }
            });
            return;
        } else {
            // Counters are checked before constants; the counters step checks for constants again
            // itself, so data in both leads through info, counters and constants in that order.
            if(!SettaggiActivity.contatoriIsEmpty(requireContext())) {
                ((CreateDatabaseActivity)requireActivity()).loadSettaggiContatoriFragment();
                return;
            } else if(!SettaggiActivity.costantiIsEmpty(requireContext())) {
                ((CreateDatabaseActivity)requireActivity()).loadSettaggiCostantiFragment();
                return;
            }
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
