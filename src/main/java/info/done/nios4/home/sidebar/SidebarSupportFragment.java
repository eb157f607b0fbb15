/*
 * Shows a support panel in the sidebar with three actions: opening a purchase page for a
 * language-specific product, composing an email to the sales address, and returning to the parent
 * sidebar. Views are bound in onCreateView and unbound in onDestroyView. The click methods are
 * reached through the binding's listeners.
 */
package info.done.nios4.home.sidebar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.utils.locale.LocaleUtils;

import java.util.HashMap;

public class SidebarSupportFragment extends Fragment {

    private Unbinder unbinder;

    public SidebarSupportFragment() {
    }

    public static SidebarSupportFragment newInstance() {
        return new SidebarSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sidebar_support, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick(R.id.buy)
    void buy() {
        // The code starts as ASS-ENG-30 unless LANG is "es", and the next two lines override it
        // for "fr" and "it". For "fr": this line gives ASS-ENG-30, the next gives ASS-FR-30, and
        // the third keeps it. Any other LANG ends as ASS-ENG-30.
        String productCode = getString(R.string.LANG).equals("es") ? "ASS-ES-30" : "ASS-ENG-30";
        productCode = getString(R.string.LANG).equals("fr") ? "ASS-FR-30" : productCode;
        productCode = getString(R.string.LANG).equals("it") ? "ASS-ITA-30" : productCode;

        User user = UserLoginManager.getUser(getActivity());
        // Copied into a final local because the anonymous HashMap subclass below can only capture
        // effectively final variables, and productCode is reassigned.
        final String finalProductCode = productCode;
        // PurchaseUtils builds a URL from these parameters, which ACTION_VIEW then opens.
        startActivity(new Intent(Intent.ACTION_VIEW, PurchaseUtils.buildProductRedirectUrl(requireContext(), new HashMap<String, String>() {{
            put("code", finalProductCode);
            put("add_cart", "1");
            // Without a logged-in user, an empty token is sent.
            put("token", user != null ? user.token : "");
            put("currency", LocaleUtils.getFirstLocaleCurrencyCode());
        }})));
    }

    @OnClick(R.id.custom_setup)
    void customSetup() {
        // ACTION_SENDTO with a bare mailto: limits handlers to email apps. The recipient and
        // subject travel as extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.config_sales_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.SUPPORT_CUSTOM_SET_UP_SUBJECT));
        startActivity(Intent.createChooser(emailIntent, null));
    }

    @OnClick(R.id.back)
    void back() {
        Fragment parentFragment = getParentFragment();
        // Does nothing when this fragment is not hosted inside a SidebarFragment.
        if (parentFragment instanceof SidebarFragment) {
            ((SidebarFragment) parentFragment).onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // Relies on onCreateView having set unbinder. Unbinding runs before super so listeners are
        // detached while the views still exist.
        unbinder.unbind();
        super.onDestroyView();
    }
}
