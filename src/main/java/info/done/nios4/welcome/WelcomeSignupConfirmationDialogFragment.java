/*
 * Shows a signup confirmation prompt with three buttons. The positive button posts a
 * WelcomeSignupPrivacyFragment.ConfirmEvent on the default EventBus, and the neutral one just
 * closes the dialog. The negative one opens a resend page in a browser, with the email given to
 * newInstance appended as a query parameter.
 */
package info.done.nios4.welcome;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.done.nios4.R;

import org.greenrobot.eventbus.EventBus;

public class WelcomeSignupConfirmationDialogFragment extends DialogFragment {
    public static WelcomeSignupConfirmationDialogFragment newInstance(String email) {
        WelcomeSignupConfirmationDialogFragment fragment = new WelcomeSignupConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        builder.setTitle(R.string.SIGNUP_DIALOG_TTL);
        builder.setMessage(R.string.SIGNUP_DIALOG_MESSAGE);
        builder.setPositiveButton(R.string.SIGNUP_DIALOG_CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkConfirm();
            }
        });
        builder.setNegativeButton(R.string.SIGNUP_DIALOG_RESEND_EMAIL, null);
        builder.setNeutralButton(R.string.CANCEL, null);

        final AlertDialog dialog = builder.create();
        // Button views exist only once the dialog is shown, so the negative button's listener is
        // replaced here. A listener set this way replaces the dialog's own click handling, so
        // tapping resend opens the link and leaves the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openResendLink();
                    }
                }
                );
            }
        });

        return dialog;
    }

    /**
     * Posting the event is all it does; the positive button then closes the dialog, as AlertDialog
     * buttons do by default.
     */
    private void checkConfirm() {
        EventBus.getDefault().post(new WelcomeSignupPrivacyFragment.ConfirmEvent());
    }

    private void openResendLink() {
        Uri.Builder uriBuilder = Uri.parse(getString(R.string.config_signup_resend_url)).buildUpon();
        // Without arguments the configured URL opens with no email parameter. Otherwise the stored
        // email is added as an email query parameter on that URL.
        if (getArguments() != null) {
            uriBuilder.appendQueryParameter("email", getArguments().getString("email"));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        startActivity(intent);
    }
}
