/*
 * Shows a dialog where the user enters the confirmation code sent to the email passed to
 * newInstance, and submits it with the user_signup_confirm request, either from the confirm button
 * or the keyboard's done action. A successful confirmation posts a
 * WelcomeSignupPrivacyFragment.ConfirmEvent on the default EventBus and closes the dialog. The
 * resend button calls user_signup_resend_confirmation and stays disabled during a one-second Timer
 * countdown, which starts when the dialog first starts and again after each successful resend.
 */
package info.done.nios4.welcome;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorenzostanco.utils.Request;

import info.done.nios4.R;
import info.done.nios4.master.MasterWS;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeSignupConfirmationCodeDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    @BindView(R.id.email)
    TextView email;

    @BindView(R.id.code)
    EditText code;

    @BindView(R.id.resend)
    Button resend;

    private Unbinder unbinder;

    /**
     * Countdown length. The first tick fires at once and the button comes back only when the
     * counter drops below zero, so it stays disabled for about 90 seconds, showing 90 down to 1.
     */
    private static final int RESEND_COOLDOWN_SECONDS = 90;
    private Timer resendCooldownTimer = null;
    /**
     * Written by the timer thread and read on the UI thread. The label shows counter + 1, and a
     * negative value means the countdown is over.
     */
    private int resendCooldownCounter;

    public static WelcomeSignupConfirmationCodeDialogFragment newInstance(String email) {
        WelcomeSignupConfirmationCodeDialogFragment fragment = new WelcomeSignupConfirmationCodeDialogFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_signup_confirmation_code, null);
        unbinder = ButterKnife.bind(this, view);
        builder.setView(view);
        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        email.setText(getEmail());
        code.setOnEditorActionListener(this);
        // Starts a countdown only when none exists, so stopping and restarting the dialog keeps
        // the current count. onDestroyView sets the timer back to null, so a recreated view begins
        // a fresh countdown.
        if (resendCooldownTimer == null) {
            resendCooldown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label from the counter, because ticks that arrived while the fragment was
        // not added decremented it without updating the button.
        resendCooldownUpdate();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes only the done action with a non-blank code. Any other action, or blank text,
        // returns false so the editor keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && StringUtils.isNotBlank(v.getText().toString())) {
            confirm();
            return true;
        }
        return false;
    }

    private String getEmail() {
        return getArguments().getString("email");
    }

    @OnClick(R.id.resend)
    void resend() {
        MasterWS ws = new MasterWS(getActivity(), true,true, false);
        ws.addEventListener(new Request.EventListener<JSONObject>() {
            @Override
            public void onSuccess(String tag, JSONObject o) {
                // The reply can arrive after the dialog is gone, so the toast and the countdown
                // restart happen only while the fragment is still added.
                if (isAdded()) {
                    Toast.makeText(requireContext(), R.string.RESENDCODEMAIL, Toast.LENGTH_LONG).show();
                    resendCooldown();
                }
            }

        });

        JSONObject parameters = new JSONObject() {{
            try {
                put("email", getEmail());
            } catch (JSONException ignored) {
                // Non fa niente
            }
        }};

        ws.request("user_signup_resend_confirmation", null, parameters);
    }

    @OnClick(R.id.confirm)
    void confirm() {
        MasterWS ws = new MasterWS(getActivity(), true,true, false);
        ws.addEventListener(new Request.EventListener<JSONObject>() {
            @Override
            public void onSuccess(String tag, JSONObject o) {
                if (isAdded()) {
                    Toast.makeText(requireContext(), R.string.OK_SIGNUP_TTL, Toast.LENGTH_LONG).show();
                }
                EventBus.getDefault().post(new WelcomeSignupPrivacyFragment.ConfirmEvent());
                dismiss();
            }

        });

        JSONObject parameters = new JSONObject() {{
            try {
                put("email", getEmail()).put("code", code.getText().toString());
            } catch (JSONException ignored) {
                // Non fa niente
            }
        }};

        ws.request("user_signup_confirm", null, parameters);
    }

    /**
     * Disables the button, cancels any running ticker and schedules a new one with zero delay.
     * Calling it during a countdown therefore restarts at 90 instead of running two timers.
     */
    private void resendCooldown() {
        if (isAdded() && resend != null) {
            resend.setEnabled(false);
            resend.setAlpha(0.5f);
        }
        if (resendCooldownTimer != null) {
            resendCooldownTimer.cancel();
        }
        resendCooldownCounter = RESEND_COOLDOWN_SECONDS;
        resendCooldownTimer = new Timer();
        resendCooldownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                resendCooldownCounter--;
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> resendCooldownUpdate());
                }
            }
        }, 0, 1000);
    }

    private void resendCooldownUpdate() {
        // Example: after the first tick the counter is 89 and the label reads 90, and at counter 0
        // it reads 1. The next tick makes it -1, which re-enables the button, restores the RESEND
        // label and cancels the timer.
        if (resendCooldownCounter < 0) {
            if (isAdded() && resend != null) {
                resend.setEnabled(true);
                resend.setAlpha(1f);
                resend.setText(R.string.RESEND);
            }
            if (resendCooldownTimer != null) {
                resendCooldownTimer.cancel();
            }
        } else if (isAdded() && resend != null) {
            resend.setEnabled(false);
            resend.setAlpha(0.5f);
            resend.setText(getString(R.string.RESEND_IN_d, resendCooldownCounter + 1));
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the ticker before unbinding so no tick posts an update against cleared views, and
        // nulls it so onStart begins a new countdown for the next view.
        if (resendCooldownTimer != null) {
            resendCooldownTimer.cancel();
            resendCooldownTimer = null;
        }
        unbinder.unbind();
        super.onDestroyView();
    }
}
