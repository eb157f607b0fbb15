package info.done.nios4.welcome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;

import info.done.nios4.R;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Email and password login. A successful login is stored by UserLoginManager, whose
 * UserLoginChanged event tells the host; the signup link goes to the host's signup step.
 */
public class WelcomeLoginFragment extends TransparentFragment {

    public interface Owner {
        void loadSignupFragment(String email, String password);
    }

    @BindView(R.id.email) EditText email;
    @BindView(R.id.password) EditText password;

    private Unbinder unbinder;

    public static WelcomeLoginFragment newInstance() {
        return new WelcomeLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_login, container, false);
        unbinder = ButterKnife.bind(this, view);

        password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                login();
                return true;
            }
            return false;
        });

        return view;
    }

    @OnClick(R.id.login)
    void login() {
        UserLoginManager.logout(getActivity());

        final MasterWS ws = new MasterWS(getActivity(), true, true, false);
        ws.addEventListener(new Request.EventListener<JSONObject>() {
            @Override
            public void onSuccess(String callName, JSONObject data) {
                UserLoginManager.update(getActivity(), (new Gson()).fromJson(ws.getRawResponse(), UserLoginManager.LoginResponse.class));
            }
        });

        Map<String, String> postParams = new HashMap<>();
        postParams.put("email", email.getText().toString());
        postParams.put("password", password.getText().toString());
        ws.request("user_login", postParams);
    }

    @OnClick(R.id.signup)
    void signup() {
        if (getActivity() instanceof Owner) {
            ((Owner) getActivity()).loadSignupFragment(email.getText().toString(), password.getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
