/*
 * Shows one of three welcome slides, chosen by the number passed to newInstance, reports the slide
 * to analytics when started, and asks the hosting WelcomeActivity to start when the proceed button
 * is tapped.
 */
package info.done.nios4.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WelcomeSlideFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WelcomeSlideFragment extends Fragment {

    @BindView(R.id.welcome_slide_title) View title;
    /**
     * Optional binding: it stays null when the chosen slide layout has no download_app_alt view.
     */
    @BindView(R.id.download_app_alt) View appAlt = null;

    private int slide;
    private Unbinder unbinder;

    public static WelcomeSlideFragment newInstance(int slide) {
        WelcomeSlideFragment f = new WelcomeSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("slide", slide);
        f.setArguments(bundle);
        return f;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slide = getArguments().getInt("slide");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout;
        // Slide 1, 2 or 3 picks its own layout; any other number, such as 0 or 4, falls back to
        // the first slide's layout.
        switch (slide) {
            case 1:
                layout = R.layout.fragment_welcome_slide_1;
                break;
            case 2:
                layout = R.layout.fragment_welcome_slide_2;
                break;
            case 3:
                layout = R.layout.fragment_welcome_slide_3;
                break;
            default:
                layout = R.layout.fragment_welcome_slide_1;
        }
        View v = inflater.inflate(layout, container, false);
        unbinder = ButterKnife.bind(this, v);

        // The title is made visible on both branches; the only difference is that the alternate
        // download view is hidden when it exists.
        if(appAlt != null) {
            appAlt.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }
        else
            title.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null)
            ((App) getActivity().getApplication()).analyticsSendScreen("Welcome: slide #" + slide);
    }

    @OnClick(R.id.proceed) void proceed() {
        // Does nothing when the host is not a WelcomeActivity or the fragment is detached, because
        // getActivity() is then null and the instanceof test fails.
        if(getActivity() instanceof WelcomeActivity)
            ((WelcomeActivity) getActivity()).start();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
