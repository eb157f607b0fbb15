/*
 * Shows a per-user dashboard for one module. load reads the user's dashboard JSON from the
 * so_dashboard table, or builds and stores one if none is usable. It then inflates either a
 * one-column scrolling list on phones or a grid layout chosen by GRIDTYPE on tablets, and fills up
 * to nine slots named widget_1 to widget_9 with cards built per widget TYPE. Note widgets keep
 * their EditText in editTextNote, keyed by array index. salvaNote writes changed text back into
 * the stored JSON on focus loss, pause and clear. Its write sets a flag so that the next update
 * event touching only so_dashboard does not trigger a reload.
 */
package info.done.nios4.moduli;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.moduli.dashboard.WidgetGraficoIndicatoreNumerico;
import info.done.nios4.moduli.dashboard.WidgetGraficoIstogramma;
import info.done.nios4.moduli.dashboard.WidgetGraficoLinea;
import info.done.nios4.moduli.dashboard.WidgetGraficoObiettivoRotondo;
import info.done.nios4.moduli.dashboard.WidgetGraficoTorta;
import info.done.nios4.moduli.dashboard.WidgetNote;
import info.done.nios4.moduli.dashboard.WidgetPulsanti;
import info.done.nios4.moduli.dashboard.WidgetTabella;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Array di widget:
 * ARRAY[] OF
 * - dictionary:
 * TYPE: numero
 * PARAM: dictionary con parametri particolari per il widget
 * Tipi widget:
 * - 0 = widget vuoto
 * WIDGET_TYPE_GRAFICOISTOGRAMMA = 1
 * WIDGET_TYPE_NOTE = 2
 * WIDGET_TYPE_OBBIETTIVOROTONDO = 3
 * WIDGET_TYPE_GRAFICOTORTA = 4
 * WIDGET_TYPE_GRAFICOLINEA = 5
 * WIDGET_TYPE_INDICATORE = 6
 * WIDGET_TYPE_TABELLARIEPILOGATIVA = 7
 * WIDGET_TYPE_TABELLAGENERICA = 9
 * WIDGET_TYPE_PULSANTI = 11
 */
public class ModuloDashboardFragment extends ModuloFragment implements WidgetTabella.OnItemClickListener {

	/**
	 * These values match the TYPE field of each WIDGET entry; 8, 10 and any other unlisted number
	 * fall into createWidgetView's default branch and render as an empty widget.
	 */
	public static final int WIDGET_TYPE_GRAFICOISTOGRAMMA = 1;
	public static final int WIDGET_TYPE_NOTE = 2;
	public static final int WIDGET_TYPE_OBBIETTIVOROTONDO = 3;
	public static final int WIDGET_TYPE_GRAFICOTORTA = 4;
	public static final int WIDGET_TYPE_GRAFICOLINEA = 5;
	public static final int WIDGET_TYPE_INDICATORE = 6;
	public static final int WIDGET_TYPE_TABELLARIEPILOGATIVA = 7;
	public static final int WIDGET_TYPE_TABELLAGENERICA = 9;
	public static final int WIDGET_TYPE_PULSANTI = 11;

	@BindView(R.id.dashboard_wrapper)  FrameLayout dashboardWrapper;
	@BindView(R.id.toolbar_bottom)     View        toolbarBottom;

	/**
	 * Non-null only while the phone list layout is shown; load reads its offset before clearing so
	 * the new layout can be scrolled back to the same place.
	 */
	private NestedScrollView            dashboardListScrollView = null;
	/**
	 * Identifies the so_dashboard record that salvaNote writes to. It is set while loading and
	 * reset by clear, and a null value makes salvaNote do nothing.
	 */
	private String                      dashboardGguid                  = null;
	/**
	 * The key is the widget's position in the WIDGET array, which salvaNote uses to find the
	 * matching JSON entry again.
	 */
	private Map<Integer, EditText>      editTextNote                    = new HashMap<>();
	/**
	 * Raised by salvaNote just before its own write and consumed by
	 * needReloadAfterSynconeDidUpdate, so the dashboard does not rebuild itself after saving a
	 * note.
	 */
	private boolean                     skipReloadAfterSynconeDidUpdate = false;

	private Unbinder unbinder;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_modulo_dashboard, container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override public void load() {
		// Scroll position del layout "dashboard_list" (1 widget per riga), in modo da salvare l'ultima offset ed applicarla al nuovo layout di dashboard
		final int dashboardListScrollPosition;

		if (dashboardListScrollView != null) {
			// Read before clear, because clear removes the current layout from the wrapper.
			dashboardListScrollPosition = dashboardListScrollView.getScrollY();
		} else {
			dashboardListScrollPosition = 0;
		}

		// clear saves pending note text while dashboardGguid still points at the old record, then
		// empties the wrapper.
		clear();

		if (getContext() == null || getActivity() == null || getModuloInfo() == null) {
			return;
		}

		// Apertura database
		Syncone syncone = DatabaseManager.getCurrentSyncone(getActivity());
		if (syncone == null) {
			return;
		}

		// The returned flag decides whether closeDatabase is called at the end of load.
		boolean closeDb = syncone.openDatabase();

		// Besides returning the parameters, this sets dashboardGguid to the record the notes will
		// be saved into.
		JSONObject dashBoardParam = loadAndStoreUserDashboard(syncone);
		// Popolo le view per i widget
		boolean isWidgetsSmall;
		boolean isSmartphone = !getResources().getBoolean(R.bool.is_tablet);

		int dashboardType = dashBoardParam.optInt("GRIDTYPE", 1);

		String packageName = getContext().getPackageName();

		ViewGroup dashboardContentView;

		if (isSmartphone) {
			// Se siamo in un dispositivo di tipo smartphone allora si utilizza un "dashboard_list": una NestedScrollView con un
			// widget per riga
			dashboardContentView =
					(ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.include_dashboard_list, dashboardWrapper, false);
			dashboardListScrollView = dashboardContentView.findViewById(R.id.dashboard_list_scroll);
		} else {
			// Se siamo in un dispositivo di tipo tablet allora si utilizza un layout personalizzato

			// R.layout.include_dashboard_grid_type_
			int identifier = getResources().getIdentifier(
					"include_dashboard_grid_type_" + String.format(Locale.US, "%02d", dashboardType),
					"layout",
					packageName
			);

			if (identifier == 0) {
				identifier = R.layout.include_dashboard_grid_type_01;
			}

			dashboardContentView =
					(ViewGroup) LayoutInflater.from(getContext()).inflate(identifier, dashboardWrapper, false);
			dashboardListScrollView = null;
		}

		// Contenitori dei widget presenti nel layout (null se il layout non li prevede)
		ViewGroup[] container = new ViewGroup[9];
		for (int i = 0; i < container.length; i++) {
			container[i] = dashboardContentView.findViewById(getResources().getIdentifier("widget_" + (i + 1), "id", packageName));
			if (container[i] != null) {
				container[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}

		JSONArray widgets = dashBoardParam.optJSONArray("WIDGET");
		if (widgets != null) {
			for (int i = 0; i < widgets.length(); i++) {
				// Entries past the ninth, or whose slot the chosen layout lacks, are skipped. With
				// twelve widgets and a grid that only has four slots, only the first four are
				// shown.
				if (i < container.length && container[i] != null) {
					JSONObject widgetJSON = widgets.optJSONObject(i);

					// Positions are 1-based. On grid type 5, index 0 is position 1 and is not
					// small, while index 1 is position 2 and is small.
					isWidgetsSmall = !isSmartphone && isWidgetSmall(dashboardType, i + 1);
					View view = createWidgetView(syncone, container[i], widgetJSON, i, isSmartphone, isWidgetsSmall);
					container[i].addView(view, new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

					int                 widgetType       = widgetJSON == null ? 0 : widgetJSON.optInt("TYPE", 0);
					// Indicator and button widgets size to their content on phones instead of
					// filling a fixed-height slot.
					int[] typeWithDynamicHeight   = {
							WIDGET_TYPE_INDICATORE,
							WIDGET_TYPE_PULSANTI
					};

					// Gestione dell'altezza del pannello nel caso di smartphone
					if (isSmartphone && ArrayUtils.contains(typeWithDynamicHeight, widgetType)) {
						view.getLayoutParams().height = WRAP_CONTENT;
						view.findViewById(R.id.widget_content).getLayoutParams().height = WRAP_CONTENT;
						container[i].getLayoutParams().height = WRAP_CONTENT;
					}
				}
			}
		}

		if (isSmartphone) {
			// On phones, slots beyond the number of widgets are hidden when left empty. Slots
			// within that number that hold an empty widget are hidden by createWidgetView instead.
			for (int i = widgets == null ? 0 : widgets.length(); i < container.length; i++) {
				ViewGroup viewGroup = container[i];

				if (viewGroup != null
						&& viewGroup.getChildCount() == 0) {
					viewGroup.setVisibility(View.GONE);
				}
			}
		}

		dashboardWrapper.addView(dashboardContentView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

		if (dashboardListScrollView != null) {
			// Posting defers the scroll until the new content has been laid out; scrolling
			// immediately could be clamped to zero height.
			dashboardListScrollView.post(new Runnable() {
				@Override
				public void run() {
					dashboardListScrollView.scrollTo(0, dashboardListScrollPosition);
				}
			});
		}

		if (closeDb)
			syncone.closeDatabase();
	}

	/**
	 * Carica la dashboard dell'utente. Se l'utente non ce l'ha la crea con alcuni widget di default.
	 *
	 * @param syncone
	 * @return I parametri della dashboard
	 */
	private JSONObject loadAndStoreUserDashboard(Syncone syncone) {
		String            username
				= syncone.getUserInfo().getAsString("username");
		ListOrderedMap<String, Boolean>
		                  group
				= new ListOrderedMap<>();
		// The lookup filters on the current username and this module's gguid, and only the first
		// record returned is used.
		group.put("tid", false);
		ContentValues cvDashboard = Syncone.getFirst(syncone.modelForTable(
				"so_dashboard",
				null,
				group,
				"username = ? AND gguidp = ?",
				new String[]{
						username,
						String.valueOf(getModuloInfo().getAsString("gguid"))
				}
		));

		if (cvDashboard != null) {
			// Un widget (dashboard personale) sull'utente esiste, quindi lo lasciamo stare
			try {
				dashboardGguid = cvDashboard.getAsString("gguid");
				// If the stored param is not valid JSON, the exception is logged and the code
				// falls through. A new default is then built and saved under a fresh gguid, which
				// replaces the one set here.
				return new JSONObject(cvDashboard.getAsString("param"));
			} catch (JSONException e) {
				Timber.e(e);
			}
		}

		// Se non c'è (o non è leggibile) la dashboard personale dell'utente allora creiamo quella di default e poi la salviamo su
		// "so_dashboard".

		// Dashboard di default
		JSONObject dashboardParam = null;
		try {
			// Priority is an entry for the exact username, then "admin" when the user has admin
			// settings, then "*". A missing USERS object or bad JSON leaves dashboardParam null.
			JSONObject users = new JSONObject(getModuloInfo().getAsString("param")).getJSONObject("USERS");

			boolean   isAdmin       = syncone.hasAdminSettings();

			if (users.has(username)) {
				// Dashboard specifica dell'utente
				dashboardParam = users.getJSONObject(username);
			} else if (isAdmin && users.has("admin")) {
				dashboardParam = users.getJSONObject("admin");
			} else if (users.has("*")) {
				// Valore tipo: "*"
				dashboardParam = users.getJSONObject("*");
			}
		} catch (JSONException e) {
			Timber.e(e);
		}

		if (dashboardParam == null) {
			dashboardParam = new JSONObject();

			try {
				// The built-in fallback is grid type 4 with one note widget (empty body, localized
				// title) followed by three empty widgets.
				dashboardParam.put("GRIDTYPE", 4);

				JSONArray widgets = new JSONArray();
				{
					JSONObject widget = new JSONObject();
					widget.put("TYPE", WIDGET_TYPE_NOTE);
					JSONObject param = new JSONObject();
					param.put("BODY", "");
					param.put("TITLE", getString(R.string.WIDGET_NOTES_DEFAULT_TITLE));
					widget.put("PARAM", param);
					widgets.put(widget);
				}
				for (int i = 0; i < 3; i++) {
					JSONObject widget = new JSONObject();
					widget.put("TYPE", 0);
					widget.put("PARAM", new JSONObject());
					widgets.put(widget);
				}
				dashboardParam.put("WIDGET", widgets);
			} catch (JSONException e) {
				Timber.e(e);
			}
		}

		// Salvataggio della dashboard dell'utente
		ContentValues so_dashboard = new ContentValues();
		// A new random gguid is created on every pass through this fallback path, and
		// dashboardGguid is pointed at it so later note saves target the new record.
		so_dashboard.put("gguid", dashboardGguid = SynconeUtils.randomGguid());
		so_dashboard.put("gguidp", getModuloInfo().getAsString("gguid"));
		so_dashboard.put("username", username);
		so_dashboard.put("param", dashboardParam.toString());
		syncone.updateRecords("so_dashboard",
			Collections.singletonList(so_dashboard));
		syncone.flagAutoSync();

		return dashboardParam;
	}

	/**
	 * Inflates a generic card and sets its translated title. It then hands the content area to the
	 * helper for the widget type, which fills it and the subtitle. A null widget is treated as
	 * type 0 with empty parameters.
	 */
	private View createWidgetView(Syncone syncone, ViewGroup container, JSONObject widget, int widgetIndex, boolean isSmartphone, boolean isSmallWidget) {
		int          widgetType       = widget == null ? 0 : widget.optInt("TYPE", 0);
		JSONObject   widgetParametri  = ObjectUtils.firstNonNull(widget == null ? null : widget.optJSONObject("PARAM"), new JSONObject());
		Context      context          = requireContext();
		View         view             = LayoutInflater.from(context).inflate(R.layout.item_dashboard_widget, container, false);
		TextView     tvTitle          = view.findViewById(R.id.title);
		TextView     tvSubTitle       = view.findViewById(R.id.description);
		FrameLayout  widgetContent    = view.findViewById(R.id.widget_content);

		tvTitle.setText(SynconeTranslations.get().map(context, widgetParametri.optString("TITLE", "")));
		tvSubTitle.setText("");

		switch (widgetType) {
			case WIDGET_TYPE_GRAFICOISTOGRAMMA:
				WidgetGraficoIstogramma.fill(syncone, widgetParametri, tvSubTitle, widgetContent, isSmartphone, isSmallWidget);
				break;
			case WIDGET_TYPE_NOTE:
				EditText editText = WidgetNote.fill(syncone, widgetParametri, widgetContent);
				// Stored under the widget's array index so salvaNote can locate its JSON entry
				// later.
				editTextNote.put(widgetIndex, editText);

				// Salvo le informazioni sull'inserimento nel database nel momento in cui perdo il focus sull'EditView
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							salvaNote();
						}
					}
				});
				// Gestisco lo scroll se avviene all'interno dell'editview
				editText.setOnTouchListener(new View.OnTouchListener() {
					@Override public boolean onTouch(View v, MotionEvent event) {
						// While the note can scroll, the parent is asked not to intercept, so a
						// drag scrolls the note rather than the dashboard; ACTION_UP releases that
						// request. Returning false leaves normal EditText touch handling intact.
						if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
							v.getParent().requestDisallowInterceptTouchEvent(true);
							switch (event.getAction() & MotionEvent.ACTION_MASK) {
								case MotionEvent.ACTION_UP:
									v.getParent().requestDisallowInterceptTouchEvent(false);
									break;
							}
						}
						return false;
					}
				});
				break;
			case WIDGET_TYPE_OBBIETTIVOROTONDO:
				WidgetGraficoObiettivoRotondo.fill(syncone, widgetParametri, tvSubTitle, widgetContent);
				break;
			case WIDGET_TYPE_GRAFICOTORTA:
				WidgetGraficoTorta.fill(syncone, widgetParametri, tvSubTitle, widgetContent, isSmartphone);
				break;
			case WIDGET_TYPE_GRAFICOLINEA:
				WidgetGraficoLinea.fill(syncone, widgetParametri, tvSubTitle, widgetContent, isSmartphone, isSmallWidget);
				break;
			case WIDGET_TYPE_INDICATORE:
				WidgetGraficoIndicatoreNumerico.fill(syncone, widgetParametri, tvSubTitle, widgetContent, isSmartphone);
				break;
			case WIDGET_TYPE_TABELLARIEPILOGATIVA:
			case WIDGET_TYPE_TABELLAGENERICA:
				// One helper serves both table types; the boolean is true only for the summary
				// table, and this fragment receives row clicks through onItemClick.
				WidgetTabella.fill(syncone, widgetParametri, tvSubTitle, widgetContent, widgetType == WIDGET_TYPE_TABELLARIEPILOGATIVA, this);
				break;
			case WIDGET_TYPE_PULSANTI:
				WidgetPulsanti.fill(
					requireActivity(),
					syncone,
					widgetParametri,
					widgetContent,
					isSmartphone,
					(HomeActivity) requireActivity()
				);
				view.findViewById(R.id.header).setVisibility(View.GONE);
				break;
			default:     // 0 = widget vuoto
				// On phones, hiding the container here combines with load's loop that hides unused
				// trailing slots.
				if (isSmartphone) {
					// Su smartphone il widget vuoto viene nascosto
					container.setVisibility(View.GONE);
				} else {
					// Non visualizzo titolo widget
					view.findViewById(R.id.header).setVisibility(View.GONE);
					widgetContent.setBackgroundColor(ContextCompat.getColor(context, R.color.dashboard_widgets_header_bg));
				}
				break;
		}

		return view;
	}

	/**
	 * Indica se il widget alla posizione data (a partire da 1) è piccolo nel tipo di griglia indicato:
	 * griglie 5, 7: piccoli dalla posizione 2;
	 * griglie 6, 13, 14: piccoli fino alla posizione 3;
	 * griglie 10, 11, 15, 16: piccoli dalla posizione 3;
	 * griglia 12: tutti piccoli;
	 * il resto non ha widget piccoli.
	 */
	public static boolean isWidgetSmall(int dashboardGridType, int position) {
		switch (dashboardGridType) {
			case 5:
			case 7:
				return position > 1;
			case 6:
			case 13:
			case 14:
				return position < 4;
			case 10:
			case 11:
			case 15:
			case 16:
				return position > 2;
			case 12:
				return true;
		}

		return false;
	}

	@Override
	public boolean newInsertionAllowed() {
		// The dashboard never offers the new-record action.
		return false;
	}

	/**
	 * Called by table widgets; a null row is ignored, otherwise the row's table and gguid open the
	 * detail screen for editing.
	 */
	@Override public void onItemClick(String tableName, ContentValues cv) {
		if (cv != null) {
			String gguid = cv.getAsString("gguid");
			Timber.i("Clicked item %s in table %s", gguid, tableName);
			DettaglioActivity.startActivityForEditing(requireActivity(), tableName, gguid);
		}
	}

	/**
	 * Reloads the current dashboard record and compares each tracked note's text with its stored
	 * BODY. The record is written only if at least one note differs.
	 */
	public void salvaNote() {
		if (dashboardGguid == null || editTextNote.isEmpty() || getContext() == null) {
			return;
		}

		Syncone syncone = DatabaseManager.getCurrentSyncone(getContext());
		if (syncone == null) {
			return;
		}
		boolean closeDb = syncone.openDatabase();

		ContentValues dashboard = syncone.modelForTable("so_dashboard", dashboardGguid);
		if (dashboard != null) {
			try {
				JSONObject dashboardJSON = new JSONObject(dashboard.getAsString("param"));
				JSONArray widgets = dashboardJSON.getJSONArray("WIDGET");
				boolean modified = false;
				for (Integer widgetId : editTextNote.keySet()) {
					// The index is checked against the stored array, and the save applies only if
					// that entry is still a note.
					JSONObject widget = widgets.optJSONObject(widgetId);
					if (widget != null && widget.optInt("TYPE", 0) == WIDGET_TYPE_NOTE) {
						// L'id della notes è quella corretta
						JSONObject param = widget.optJSONObject("PARAM");
						if (param == null) {
							param = new JSONObject("{\"TITLE\": \"\"}");
							widget.putOpt("PARAM", param);
						}
						String originalBody = param.optString("BODY", "");
						String currentBody = editTextNote.get(widgetId).getText().toString();

						// The comparison ignores surrounding whitespace, so "abc" against "abc "
						// triggers no save. When a save happens, the untrimmed text is stored.
						if (!StringUtils.equals(originalBody.trim(), currentBody.trim())) {
							param.putOpt("BODY", currentBody);
							modified = true;
						}
					}
				}
				if (modified) {
					dashboard.put("param", dashboardJSON.toString());
					// Set before updateRecords so the update event caused by this write is
					// recognised and skipped.
					skipReloadAfterSynconeDidUpdate = true;
					syncone.updateRecords("so_dashboard",
						Collections.singletonList(dashboard));
					syncone.flagAutoSync();
				}
			} catch (JSONException e) {
				Timber.e(e);
			}
		}
		if (closeDb)
			syncone.closeDatabase();
	}

	@OnClick(R.id.actions)
	void showActions(View anchor) {
		NiosMenu menu = NiosMenu.create();
		buildScriptsAzioneProgrammaMenuItem(menu);
		// The popup is anchored to the tapped actions button.
		menu.showAsPopup(requireContext(), anchor, 250.0F, true);
	}

	@Override
	public void refreshScriptsAzioneProgrammaUI() {
		// The bottom toolbar is visible only when the module has script actions.
		ViewUtils.setVisibility(toolbarBottom, hasScriptsAzione());
	}

	@Override public void clear() {
		// Must run before the map is cleared and dashboardGguid reset; otherwise unsaved note text
		// would be lost.
		salvaNote();
		editTextNote.clear();
		dashboardGguid = null;
		// The wrapper is null once onDestroyView has unbound the views, so clear must tolerate
		// being called after that.
		if (dashboardWrapper != null)
			dashboardWrapper.removeAllViews();
	}

	@Override public boolean needReloadAfterSynconeDidUpdate(SynconeEvents.DidUpdate didUpdate) {
		// The skip applies only when the event touched so_dashboard alone. Any event that also
		// includes other tables reloads normally and leaves the flag set for a later event.
		if (skipReloadAfterSynconeDidUpdate
				&& didUpdate.getTablesNames().size() == 1
				&& didUpdate.getTablesNames().contains("so_dashboard")
		) {
			skipReloadAfterSynconeDidUpdate = false;
			return false;
		}
		return didUpdate.hasUpdates();
	}

	@Override public void onPause() {
		// Saving on pause keeps note edits made just before leaving the screen, even if the
		// EditText never lost focus.
		salvaNote();
		super.onPause();
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}
}
