/*
 * Free-text editor for a record field, with an optional barcode scanner that fills the text box.
 * The starting text comes from the field. For non-numeric types its length is capped by the NCAR
 * parameter, and on a fresh start it is selected with the keyboard shown. While started, the
 * fragment is registered on the default EventBus, so scan results and errors from the child
 * BarcodeScannerFragment arrive on the main thread. loadBarcodeScanner and unloadBarcodeScanner
 * swap the editor and scanner panes.
 */
package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.R;
import info.done.nios4.utils.barcode.BarcodeScannerFragment;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeJSONUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CampoEditorTestoFragment extends CampoEditorFragment implements TextView.OnEditorActionListener {

    protected EditText value;
    protected ViewGroup wrapperEditor, wrapperBarcodeScanner;
    /**
     * True only until the first onStart after a fresh creation, so a recreated fragment keeps the
     * user's cursor instead of selecting everything again.
     */
    protected boolean focusAndSelectOnStart = true;

    @Override
    protected View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campo_editor_testo, container, false);

        value = v.findViewById(R.id.value);
        value.setText(campo.isEmpty() ? "" : campo.getObj().toString());

        // barcode scanner
        View buttons = v.findViewById(R.id.buttons);
        // The button row is hidden by default and shown only in the barcode case below.
        buttons.setVisibility(View.GONE);

        // The scanner is offered only for field type code 0 with a truthy BARCODE parameter, and
        // the two wrapper views are looked up only here.
        if (campo.getTipoCampo() == 0 && SynconeJSONUtils.optTruthy(campo.getJsonParametriOrEmpty(), "BARCODE")) {
            wrapperEditor = v.findViewById(R.id.editor_wrapper);
            wrapperBarcodeScanner = v.findViewById(R.id.barcode_scanner_wrapper);

            buttons.setVisibility(View.VISIBLE);

            View barcode = v.findViewById(R.id.barcode);
            barcode.setOnClickListener(view -> loadBarcodeScanner());
        }

        if (!SynconeCampo.isNumber(campo.getTipoCampo())) {
            // limit string length
            int maxLength = campo.getJsonParametriOrEmpty().optInt("NCAR", 0);
            // Appends a length filter while keeping the existing ones. For example, NCAR 10 stops
            // input at 10 characters, while 0 or a missing key means no cap.
            if (maxLength > 0) {
                InputFilter[] inputFilters = value.getFilters();
                inputFilters = Arrays.copyOf(inputFilters, inputFilters.length+1);
                inputFilters[inputFilters.length-1] = new InputFilter.LengthFilter(maxLength);
                value.setFilters(inputFilters);
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (campo == null) {
            return;
        }

        focusAndSelectOnStart = savedInstanceState == null;

        value.setImeOptions(campoNext == null ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
        value.setOnEditorActionListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered before the campo check so that every onStart is paired with the unregister in
        // onStop.
        EventBus.getDefault().register(this);

        if (campo == null) {
            return;
        }

        if (focusAndSelectOnStart) {
            focusAndSelectOnStart = false;
            // Selecting everything lets the first keystroke replace the existing text.
            value.selectAll();
            value.requestFocus();
            showKeyboard(value);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == value && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)) {
            confirmAndGoOn();
            return true;
        }
        return false;
    }

    @Override
    protected boolean requiresKeyboardOnStart() {
        return true;
    }

    @Override
    protected Object getCampoEditorValue() {
        return value.getText().toString();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarcodeDetected(BarcodeScannerFragment.BarcodesDetected event) {
        value.setText(event.getBarcode().getDisplayValue());
        value.requestFocus();
        // Puts the cursor after the scanned text before switching back to the editor pane.
        value.setSelection(value.length());
        showKeyboard(value);
        unloadBarcodeScanner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCannotCreateImageProcessor(BarcodeScannerFragment.RequiredPermissionDenied event) {
        unloadBarcodeScanner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFatalError(BarcodeScannerFragment.FatalError event) {
        // The scanner could not start, so the cause is reported and the editor pane returns.
        ToastQueue.enqueue(getContext(), "Cannot create image processor: " + event.getCause().getMessage(), Toast.LENGTH_SHORT);
        unloadBarcodeScanner();
    }

    private void loadBarcodeScanner() {
        hideKeyboard();

        wrapperEditor.setVisibility(View.GONE);
        wrapperBarcodeScanner.setVisibility(View.VISIBLE);

        // The scanner pane is shown without toolbar padding; unloadBarcodeScanner puts the padding
        // back.
        removeToolbarPadding();

        FragmentManager fm = getChildFragmentManager();
        BarcodeScannerFragment f = BarcodeScannerFragment.newInstance();
        // Replace swaps out any scanner already in the container, so repeated taps leave at most
        // one.
        fm.beginTransaction().replace(R.id.barcode_scanner, f).commit();
    }

    private void unloadBarcodeScanner() {
        wrapperBarcodeScanner.setVisibility(View.GONE);
        wrapperEditor.setVisibility(View.VISIBLE);

        restoreToolbarPadding();

        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.barcode_scanner);
        // Removes the scanner only if one is attached.
        if (f != null) fm.beginTransaction().remove(f).commit();
    }


    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
