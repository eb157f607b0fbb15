/*
 * Shows the welcome slide. Its proceed button calls start on a WelcomeEasyActivity host, which
 * replaces the slide with the choice screen. Each start also reports an analytics screen view.
 */
package info.done.nios4.welcome.easy;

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

public class WelcomeEasySlideFragment extends Fragment {
  @BindView(R.id.app_alt) View appAlt = null;

  private Unbinder unbinder;
  private int slide;

  public static WelcomeEasySlideFragment newInstance() {
    return new WelcomeEasySlideFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_slide_easy, container, false);
    unbinder = ButterKnife.bind(this, view);

    if (appAlt != null) {
      getString(R.string.config_app_alt_android_url);
      // The alternative-app view is hidden whenever it exists in the layout.
      appAlt.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    if (getActivity() != null) ((App) (getActivity().getApplication())).analyticsSendScreen("Welcome: slide #" + slide);
  }

  @OnClick(R.id.proceed)
  void proceed() {
    // The instanceof check also fails when getActivity returns null, so a tap after detach, or
    // under another host, does nothing.
    if (getActivity() instanceof WelcomeEasyActivity) {
      ((WelcomeEasyActivity) getActivity()).start();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound view once the view is destroyed.
    unbinder.unbind();
  }
}
