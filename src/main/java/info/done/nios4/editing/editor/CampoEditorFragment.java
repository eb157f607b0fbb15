/*
 * Base class for single-field editor screens. create picks a subclass from the field's type code
 * and hands it the field, the name map and its neighbours. onCreateView wraps the subclass's own
 * view in a shared layout with a title and toolbar. Toolbar taps go through
 * confirmCampoEditorValue, which writes getCampoEditorValue into the field, and then ask the
 * Listener to switch field or close. editable is read while the view is built, so setEditable
 * affects the toolbar only if it is called before then.
 */
package info.done.nios4.editing.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import icepick.Icepick;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeTranslations;

import java.util.Map;

public abstract class CampoEditorFragment extends Fragment {
	/**
	 * Bound by ButterKnife in onCreateView and released in onDestroyView.
	 */
	@BindView(R.id.editor_view) ViewGroup campoEditorView;
	@BindView(R.id.title) TextView title;
	@BindView(R.id.toolbar) View toolbar;
	@BindView(R.id.previous) View previousButton;
	@BindView(R.id.next) View nextButton;
	@BindView(R.id.action_clear) View buttonClear;

	protected SynconeCampo campo = null;
	protected Map<String, SynconeCampo> campiPerNome = null;
	protected SynconeCampo campoPrevious = null;
	protected SynconeCampo campoNext = null;

	protected boolean editable = true;
	private Listener listener = null;
	protected Operazionale.DataSource dataSource = null;

	/**
	 * True while the status bar colour set in onStart still has to be put back in onStop.
	 */
	private boolean originalStatusBarColorChanged = false;
	private int originalStatusBarColor;
	/**
	 * Toolbar bottom padding saved by removeToolbarPadding. A value of 0 means nothing has been
	 * saved yet.
	 */
	private int originalToolbarPaddingBottom = 0;

	private Unbinder unbinder;

	public CampoEditorFragment() { /* Required empty public constructor */ }

	/**
	 * Any type code not listed falls back to the not-implemented editor. Codes 9 and 17 share an
	 * editor, as do 12 and 27. Neighbours may be null, which later disables the matching
	 * navigation button.
	 */
	public static CampoEditorFragment create(SynconeCampo campo, Map<String, SynconeCampo> campiPerNome, SynconeCampo campoPrevious, SynconeCampo campoNext) {
		CampoEditorFragment fragment;
		// Picks the editor by the field's type code
		switch (campo.getTipoCampo()) {

			case 0:
				fragment = new CampoEditorTestoFragment();
				break;
			case 1:
				fragment = new CampoEditorNotaFragment();
				break;
			case 10:
				fragment = new CampoEditorRealFragment();
				break;
			case 9:
			case 17:
				fragment = new CampoEditorIntegerFragment();
				break;
			case 12:
			case 27:
				fragment = new CampoEditorTendinaFragment();
				break;
			case 28:
				fragment = new CampoEditorFileFragment();
				break;
			case 2:
				fragment = new CampoEditorImmagineFragment();
				break;
			case 3:
				fragment = new CampoEditorPercentualeFragment();
				break;
			case 1012:
				fragment = new CampoEditorTendinaIntegerFragment();
				break;
			case 18:
				fragment = new CampoEditorDataOraFragment();
				break;
			case 4:
				fragment = new CampoEditorCheckFragment();
				break;
			case 24:
				fragment = new CampoEditorPosizioneGeograficaFragment();
				break;
			case 26:
				fragment = new CampoEditorTelefonoFragment();
				break;
			case 5:
				fragment = new CampoEditorValutaFragment();
				break;
			case 6:
				fragment = new CampoEditorColoreFragment();
				break;
			case 1092:
				fragment = new CampoEditorCustomTendinaFragment();
				break;
			case 1090:
				fragment = new CampoEditorCustomBitwiseFragment();
				break;
			case 22:
				fragment = new CampoEditorAlberoFragment();
				break;
			case 15:
				fragment = new CampoEditorContatoreFragment();
				break;
			case 20:
				fragment = new CampoEditorSottotabellaFragment();
				break;
			case 25:
				fragment = new CampoEditorLinkFragment();
				break;
			case 30:
				fragment = new CampoEditorFirmaFragment();
				break;
			case 21:
				fragment = new CampoEditorStatoDocumentoFragment();
				break;
			case 29:
				fragment = new CampoEditorRipartitoreValoreFragment();
				break;
			case 14:
				fragment = new CampoEditorEmailFragment();
				break;
			case 31:
				fragment = new CampoEditorTendinaCheckFragment();
				break;
			case 32:
				fragment = new CampoEditorElencoUtentiFragment();
				break;
			case 34:
				fragment = new CampoEditorHtmlFragment();
				break;
			default:
				fragment = new CampoEditorNotImplementedFragment();
				break;
		}

		fragment.campo = campo;
		fragment.campiPerNome = campiPerNome;
		fragment.campoPrevious = campoPrevious;
		fragment.campoNext = campoNext;

		return fragment;
	}

	@CallSuper
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores any @State fields declared by the concrete subclass from the saved bundle.
		Icepick.restoreInstanceState(this, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_campo_editor, container, false);
		unbinder = ButterKnife.bind(this, v);

		// With no field, the title is blank, both navigation buttons are disabled and no subclass
		// view is added.
		if (campo != null) {
			title.setText(SynconeTranslations.get().map(inflater.getContext(), campo.getEtichetta()));

			// The setters are called again now that the buttons are bound, so buttons for missing
			// neighbours get disabled.
			setCampoNext(campoNext);
			setCampoPrevious(campoPrevious);

			campoEditorView.addView(onCreateCampoEditorView(inflater, campoEditorView, savedInstanceState));
		} else {
			title.setText("");
			disableToolbarButton(previousButton);
			disableToolbarButton(nextButton);
		}

		// Subclasses can narrow canClear. When they do, the clear button is shown disabled.
		if (!canClear()) {
			disableToolbarButton(buttonClear);
		}

		return v;
	}

	@CallSuper
	@Override
	public void onStart() {
		super.onStart();

		// The previous colour is saved before the editor colour is applied, and the flag tells
		// onStop there is something to restore.
		originalStatusBarColor = getActivity().getWindow().getStatusBarColor();
		originalStatusBarColorChanged = true;
		getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.editor_status_bar_color));

		if (isAdded()) {
			if (requiresKeyboardOnStart()) {
				showKeyboard();
			} else {
				hideKeyboard();
			}

			// For example, a single read-only field opened with no neighbours hides the whole
			// toolbar.
			if (!editable && !canClear() && campoPrevious == null && campoNext == null) {
				toolbar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Targets whichever view currently has focus. If none does, the overload does nothing.
	 */
	protected void showKeyboard() {
		showKeyboard(requireActivity().getCurrentFocus());
	}

	protected void showKeyboard(View v) {
		if (v != null) {
			Context context = getContext();
			if (context != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}
	}

	/**
	 * Does nothing when detached or when no view has focus, because the focused view's window
	 * token is needed.
	 */
	protected void hideKeyboard() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			View currentFocus = activity.getCurrentFocus();
			if (currentFocus != null) {
				Context context = getContext();
				if (context != null) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
					}
				}
			}
		}
	}

	/**
	 * By default clearing is allowed whenever the editor is editable. Subclasses override this to
	 * restrict it.
	 */
	protected boolean canClear() {
		return editable;
	}

	@Override
	public void onStop() {
		super.onStop();

		// The colour is restored only once per onStart, so a stop without a matching start leaves
		// it alone.
		if (originalStatusBarColorChanged) {
			getActivity().getWindow().setStatusBarColor(originalStatusBarColor);
			originalStatusBarColorChanged = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the ButterKnife bindings and click listeners so the destroyed views are not
		// held.
		unbinder.unbind();
		campoEditorView = null;
	}

	protected void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setDataSource(Operazionale.DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	protected abstract View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup campoEditorView, Bundle savedInstanceState);
	protected abstract boolean requiresKeyboardOnStart();
	protected abstract Object getCampoEditorValue();

	/**
	 * Ignored for read-only editors or when there is no field. A null value from the subclass is
	 * written too.
	 */
	protected void confirmCampoEditorValue() {
		if (campo != null && editable) {
			campo.setObj(getCampoEditorValue());
		}
	}

	protected void clearCampoEditorValue() {
		if (campo != null && editable) {
			campo.setObj(null);
		}
	}

	/**
	 * Nothing happens when there is no listener or no neighbour in that direction.
	 */
	protected void previous() {
		if (listener != null && campoPrevious != null) {
			listener.onCampoEditorSwitch(campoPrevious);
		}
	}

	protected void next() {
		if (listener != null && campoNext != null) {
			listener.onCampoEditorSwitch(campoNext);
		}
	}

	@OnClick(R.id.previous)
	void confirmAndPrevious() {
		confirmCampoEditorValue();
		previous();
	}

	@OnClick(R.id.next)
	void confirmAndNext() {
		confirmCampoEditorValue();
		next();
	}

	@OnClick(R.id.action_ok)
	void confirmAndClose() {
		confirmCampoEditorValue();
		close();
	}

	@OnClick(R.id.action_clear)
	void clearAndClose() {
		if (canClear()) {
			clearCampoEditorValue();
		}
		// The editor closes even when clearing is not allowed.
		close();
	}

	@OnClick(R.id.action_cancel)
	void close() {
		if (listener != null) {
			listener.onCampoEditorClose();
		}
	}

	/**
	 * Moves to the next field or, on the last one, closes. Subclasses use this for keyboard
	 * next/done actions.
	 */
	protected void goOn() {
		if (campoNext != null) {
			next();
		} else {
			close();
		}
	}

	protected void confirmAndGoOn() {
		confirmCampoEditorValue();
		goOn();
	}

	/**
	 * Null disables the button, but a non-null value does not re-enable it. The button views must
	 * already be bound when this runs.
	 */
	public void setCampoPrevious(SynconeCampo campo) {
		this.campoPrevious = campo;

		if (campo == null) {
			disableToolbarButton(previousButton);
		}
	}

	public void setCampoNext(SynconeCampo campo) {
		this.campoNext = campo;

		if (campo == null) {
			disableToolbarButton(nextButton);
		}
	}

	/**
	 * The background is swapped as well, so the button also looks disabled.
	 */
	private static void disableToolbarButton(View b) {
		b.setEnabled(false);
		b.setBackgroundResource(R.drawable.editor_toolbar_button_bg_disabled);
	}

	protected void removeToolbarPadding() {
		// The original padding is saved only on the first call, so a second removal does not store
		// 0.
		if (originalToolbarPaddingBottom <= 0) {
			originalToolbarPaddingBottom = toolbar.getPaddingBottom();
		}
		toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(), toolbar.getPaddingRight(), 0);
	}

	/**
	 * Uses the saved padding. If removeToolbarPadding was never called, the bottom padding becomes
	 * 0.
	 */
	protected void restoreToolbarPadding() {
		toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(), toolbar.getPaddingRight(), originalToolbarPaddingBottom);
	}

	/**
	 * Implemented by the host to move to another field or to close the editor.
	 */
	protected interface Listener {
		void onCampoEditorSwitch(SynconeCampo campo);
		void onCampoEditorClose();
	}
}
