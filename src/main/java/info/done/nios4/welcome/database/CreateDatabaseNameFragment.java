/*
 * Collects the label for a new database and hands it to the hosting activity, which is either the
 * database-creation flow or a cloud purchase flow. newInstance stores the seed guid, the cloud
 * flag, the initial label and the suspended-purchase flag in the arguments Bundle, and
 * onCreateView reads them back to choose the title, the message and the prefilled text. proceed
 * runs on the button click or on a send, go or done keyboard action. It rejects a blank label,
 * then a label that matches an existing local database, then asks
 * PurchaseUtils.checkDatabaseLabelDuplicate. Only that check's onProceed callback passes the label
 * on, through proceedWithoutChecks.
 */
package info.done.nios4.welcome.database;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.purchase.PurchaseCloudBaseActivity;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.welcome.TransparentFragment;

import org.apache.commons.lang3.StringUtils;

public class CreateDatabaseNameFragment extends TransparentFragment {

    /**
     * These views are assigned by ButterKnife.bind in onCreateView and set back to null by
     * unbinder.unbind in onDestroyView, so they can be used only between those two calls.
     */
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.name)
    EditText name;

    /**
     * Holds the result of ButterKnife.bind so that onDestroyView can release the bound views.
     */
    private Unbinder unbinder;


    /**
     * Shorthand for an empty initial label with no suspended purchase.
     */
    public static CreateDatabaseNameFragment newInstance(String guid, boolean forCloud) {
        return newInstance(guid, forCloud, "");
    }

    public static CreateDatabaseNameFragment newInstance(String guid, boolean forCloud, String initialLabel) {
        return newInstance(guid, forCloud, initialLabel, false);
    }

    /**
     * The values go into the arguments Bundle rather than fields, so they are still there when the
     * system re-creates the fragment; "seed" is later sent to the remote duplicate check.
     */
    public static CreateDatabaseNameFragment newInstance(String guid, boolean forCloud, String initialLabel, boolean suspendedPurchase) {
        CreateDatabaseNameFragment f = new CreateDatabaseNameFragment();
        Bundle args = new Bundle();
        args.putString("seed", guid);
        args.putBoolean("forCloud", forCloud);
        args.putString("initialLabel", initialLabel);
        args.putBoolean("suspendedPurchase", suspendedPurchase);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_create_database_name, container, false);
        unbinder = ButterKnife.bind(this, view);

        boolean forCloud = getArguments().getBoolean("forCloud");
        title.setText(forCloud ? R.string.NEW_CLOUD_SISTEMA : R.string.NEW_LOCAL_SISTEMA);
        message.setText(forCloud ? R.string.CREATE_DATABASE_CLOUD_LABEL_MESSAGE : R.string.CREATE_DATABASE_LABEL_MESSAGE);

        if(getArguments()!=null) {
            name.setText(getArguments().getString("initialLabel", ""));
            // Selecting the prefilled label lets the first keystroke replace it instead of
            // appending to it.
            name.selectAll();
        }

        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only these three IME actions submit the form; returning true consumes them, and
                // any other action returns false and keeps its default handling.
                if(actionId==EditorInfo.IME_ACTION_SEND || actionId==EditorInfo.IME_ACTION_GO || actionId==EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    proceed();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the field regains focus and the keyboard is shown again each
        // time the step becomes visible.
        name.requestFocus();
        if(getActivity()!=null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null) imm.showSoftInput(name, InputMethodManager.SHOW_FORCED);
        }

        if(getActivity()!=null) ((App)getActivity().getApplication()).analyticsSendScreen("Crea database: nome");
    }

    @OnClick(R.id.proceed)
    void proceed() {
        final Activity a = getActivity();

        // Trimming turns "  Sales " into "Sales", and input made only of spaces becomes empty,
        // which the blank check below rejects.
        final String newDatabaseLabel = name.getText().toString().trim();

        if(StringUtils.isBlank(newDatabaseLabel)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(a);
            builder.setMessage(R.string.INVALID_DATA);
            builder.setPositiveButton(R.string.OK, null);
            builder.show();
            return;
        }

        // Local check: an existing label "Sales" matches a new "sales" through equalsIgnoreCase,
        // so the method shows the exists message and stops before any call to PurchaseUtils.
        for(Database db : DatabaseManager.getDatabases(a).values()) {
            if(db.label.equalsIgnoreCase(newDatabaseLabel)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setMessage(R.string.CREATE_DATABASE_LABEL_EXISTS);
                builder.setPositiveButton(R.string.OK, null);
                builder.show();
                return;
            }
        }

        // The result arrives through the callback rather than as a return value, so this method
        // returns before the outcome is known; onDuplicate shows the same message as the local
        // duplicate check.
        PurchaseUtils.checkDatabaseLabelDuplicate(a, newDatabaseLabel, getArguments().getString("seed"), new PurchaseUtils.DatabaseLabelDuplicate(){
            @Override
            public void onProceed() {
                proceedWithoutChecks(newDatabaseLabel);
            }

            @Override
            public void onDuplicate() {
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setMessage(R.string.CREATE_DATABASE_LABEL_EXISTS);
                builder.setPositiveButton(R.string.OK, null);
                builder.show();
            }
        });
    }

    /**
     * Picks the hand-off by the type of the host activity; if the host is neither type, only the
     * keyboard is hidden and the label goes nowhere.
     */
    private void proceedWithoutChecks(String newDatabaseLabel) {
        FragmentActivity a = getActivity();
        hideSoftKeyboard();
        if(a instanceof CreateDatabaseActivity) {
            ((CreateDatabaseActivity)a).choseLabel(newDatabaseLabel);
        } else if(a instanceof PurchaseCloudBaseActivity) {
            // The suspendedPurchase argument decides which PurchaseCloudBaseActivity method
            // receives the label.
            if(getArguments().getBoolean("suspendedPurchase")) {
                ((PurchaseCloudBaseActivity) a).choseLabelForSuspendedPurchase(newDatabaseLabel);
            } else {
                ((PurchaseCloudBaseActivity) a).choseLabel(newDatabaseLabel);
            }
        }
    }
    
    private void hideSoftKeyboard() {
        // The keyboard is closed with the name field's window token, so this works only while the
        // field is attached to a window.
        InputMethodManager imm = (InputMethodManager)name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null) imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call title, message and name are null, and the unbinder cannot be used again.
        unbinder.unbind();
    }
}
