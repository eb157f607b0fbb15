/*
 * Shows a welcome screen built from database records: one main panel (background colour, image,
 * title, description and up to two buttons) read from the info record, plus boxes read from the
 * welcome_boxes rows whose gguidp matches that record's gguid. load() is the single entry point.
 * It runs on every onStart and again when a sync event reports a change to either table. It clears
 * the previous content first, so repeated calls don't stack boxes. Each button or box click
 * carries an action code and a parameter string, which handleAzione dispatches, and images arrive
 * asynchronously through the file manager.
 */
package info.done.nios4.home;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.palette.graphics.Target;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.sidebar.SidebarFragment;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.utils.ui.ImageViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeTranslations;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomeWelcomeEasyFragment extends HomeFragment {

  /**
   * Action codes are parsed from the leading digits of the action fields. 0 means no action, so
   * the button is hidden or the box is not clickable.
   */
  static final int AZIONE_NONE = 0;
  static final int AZIONE_APRI_SEZIONE = 1;
  static final int AZIONE_NUOVA_SCHEDA = 2;
  static final int AZIONE_APRI_LINK = 3;

  // Generali
  public static final String F_TITOLO_SEZIONE = "welcome_tse";

  // Main
  public static final String F_COLORE_SFONDO = "welcome_cswe";
  /**
   * Image fields hold a JSON object whose gguidfile key names the file to fetch. The _CONTAIN
   * companion is a Boolean passed as the fit mode, and null counts as false.
   */
  public static final String F_IMMAGINE = "welcome_iwe";
  public static final String F_IMMAGINE_CONTAIN = "welcome_iwef";
  public static final String F_TITOLO = "welcome_twe";
  public static final String F_DESCRIZIONE = "welcome_dwe";
  public static final String F_PULSANTE = "welcome_tbwe";
  public static final String F_COLORE_PULSANTE = "welcome_bcwe";
  public static final String F_COLORE_TESTO_PULSANTE = "welcome_bfcwe";
  public static final String F_AZIONE = "welcome_abwe";
  public static final String F_PARAMETRI_AZIONE = "welcome_pbwe";
  public static final String F_PULSANTE_2 = "welcome_tbwe2";
  public static final String F_COLORE_PULSANTE_2 = "welcome_bcwe2";
  public static final String F_COLORE_TESTO_PULSANTE_2 = "welcome_bfcwe2";
  public static final String F_AZIONE_2 = "welcome_abwe2";
  public static final String F_PARAMETRI_AZIONE_2 = "welcome_pbwe2";
  public static final String F_COLORE_TITOLO = "welcome_tcwe";
  public static final String F_COLORE_DESCRIZIONE = "welcome_dcwe";

  // Boxes
  public static final String F_BOX_IMMAGINE = "welcome_box_i";
  /**
   * Box fields mirror the main ones and are read per welcome_boxes row. A box whose title,
   * description and image are all blank is skipped.
   */
  public static final String F_BOX_IMMAGINE_CONTAIN = "welcome_box_if";
  public static final String F_BOX_TITOLO = "welcome_box_t";
  public static final String F_BOX_DESCRIZIONE = "welcome_box_d";
  public static final String F_BOX_AZIONE = "welcome_box_a";
  public static final String F_BOX_PARAMETRI = "welcome_box_p";

  @BindView(R.id.main) View main;
  @BindView(R.id.main_bg) View mainBg;
  @BindView(R.id.main_immagine) ImageView mainImmagine;
  @BindView(R.id.main_content) View mainContent;
  @BindView(R.id.main_titolo) TextView mainTitolo;
  @BindView(R.id.main_descrizione) TextView mainDescrizione;
  /**
   * The two buttons in layout order: index 0 takes the first button's fields and index 1 the _2
   * fields.
   */
  @BindViews({R.id.main_pulsante_1, R.id.main_pulsante_2}) AppCompatButton[] mainPulsanti;
  @BindView(R.id.boxes) LinearLayout boxes;

  private Unbinder unbinder;
  /**
   * Background colour handed to the palette-based image loader. It stays black only until
   * onCreateView reads the resource colour.
   */
  private int defaultImageBackgroundColor = Color.BLACK;

  public HomeWelcomeEasyFragment() {}
  public static HomeWelcomeEasyFragment newInstance() {
    return new HomeWelcomeEasyFragment();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getActivity() != null) {
      getActivity().setTitle(R.string.WELCOME);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_home_welcome_easy, container, false);

    unbinder = ButterKnife.bind(this, view);

    defaultImageBackgroundColor = getResources().getColor(R.color.home_welcome_box_background);

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Reloading on every start refreshes the screen after returning from another activity.
    load();

    if (getActivity() != null) {
      ((App) getActivity().getApplication()).analyticsSendScreen("Welcome: easy");
    }
  }

  /**
   * Clears before checking the context, so a detached fragment ends up with everything hidden
   * rather than stale content. With no info record the screen stays empty.
   */
  private void load() {
    clear();
    if (getContext() == null || getActivity() == null) {
      return;
    }

    Syncone syncone = DatabaseManager.getCurrentSynconeNN(getContext());
    // openDatabase reports whether this call opened the database. It is closed at the end only in
    // that case, leaving an already-open database open.
    boolean needsClosure = syncone.openDatabase();

    SynconeFileManager fileManager = DatabaseManager.getCurrentFileManager(getContext());

    ContentValues infoRecord = SettaggiActivity.infoGet(syncone);
    if (infoRecord != null) {
      loadMain(infoRecord, fileManager);

      boxes.setVisibility(View.VISIBLE);
      // Boxes are added in the order the query returns them, each after the previous one.
      List<ContentValues> records = syncone.modelForTable("welcome_boxes", null, null,
        "gguidp LIKE ?", new String[] { infoRecord.getAsString("gguid") });
      for (ContentValues record : records) {
        loadBox(record, fileManager);
      }
    }

    if (needsClosure) {
      syncone.closeDatabase();
    }
  }

  /**
   * The content area is shown only when there is something to put in it: a non-blank title or
   * description, or a button with both a non-zero action and non-blank text. Example: with a blank
   * title and description, action 0 on the first button and action 3 with text "Visit" on the
   * second, data is true and only the second button appears.
   */
  private void loadMain(ContentValues infoRecord, SynconeFileManager fileManager) {
    final Context context = requireContext();

    final String titolo = infoRecord.getAsString(F_TITOLO);
    final String descrizione = infoRecord.getAsString(F_DESCRIZIONE);
    final String pulsanteTesti[] = {
      infoRecord.getAsString(F_PULSANTE),
      infoRecord.getAsString(F_PULSANTE_2),
    };

    boolean data = false;
    if (
      StringUtils.isNotBlank(titolo) || StringUtils.isNotBlank(descrizione) ||
      (isAzioneEseguibile(getAzione(infoRecord.getAsString(F_AZIONE))) && StringUtils.isNotBlank(pulsanteTesti[0])) ||
      (isAzioneEseguibile(getAzione(infoRecord.getAsString(F_AZIONE_2))) && StringUtils.isNotBlank(pulsanteTesti[1]))
    ) {
      data = true;
    }

    main.setVisibility(View.VISIBLE);

    // Stored colours are made fully opaque, and a missing value falls back to white.
    mainBg.setBackgroundColor(getColor(infoRecord.getAsInteger(F_COLORE_SFONDO), Color.WHITE));

    // Made visible before the asynchronous load starts. The error path or an unparsable image
    // value hides it again.
    mainImmagine.setVisibility(View.VISIBLE);
    loadImmagine(
      context, fileManager,
      infoRecord.getAsString(F_IMMAGINE),
      mainImmagine,
      infoRecord.getAsBoolean(F_IMMAGINE_CONTAIN)
    );

    mainContent.setVisibility(data ? View.VISIBLE : View.GONE);

    if (data) {
      Resources resources = getResources();

      mainTitolo.setVisibility(StringUtils.isNotBlank(titolo) ? View.VISIBLE : View.GONE);
      mainTitolo.setText(SynconeTranslations.get().map(context, titolo));
      mainTitolo.setTextColor(getColor(infoRecord.getAsInteger(F_COLORE_TITOLO), resources.getColor(R.color.primary)));

      mainDescrizione.setVisibility(StringUtils.isNotBlank(descrizione) ? View.VISIBLE : View.GONE);
      mainDescrizione.setText(SynconeTranslations.get().map(context, descrizione));
      mainDescrizione.setTextColor(getColor(infoRecord.getAsInteger(F_COLORE_DESCRIZIONE), resources.getColor(R.color.text)));

      loadMainPulsante(
        mainPulsanti[0],
        SynconeTranslations.get().map(context, pulsanteTesti[0]),
        getColor(infoRecord.getAsInteger(F_COLORE_PULSANTE), resources.getColor(R.color.accent)),
        getColor(infoRecord.getAsInteger(F_COLORE_TESTO_PULSANTE), Color.WHITE),
        getAzione(infoRecord.getAsString(F_AZIONE)),
        infoRecord.getAsString(F_PARAMETRI_AZIONE)
      );

      loadMainPulsante(
        mainPulsanti[1],
        SynconeTranslations.get().map(context, pulsanteTesti[1]),
        getColor(infoRecord.getAsInteger(F_COLORE_PULSANTE_2), resources.getColor(R.color.primary)),
        getColor(infoRecord.getAsInteger(F_COLORE_TESTO_PULSANTE_2), Color.WHITE),
        getAzione(infoRecord.getAsString(F_AZIONE_2)),
        infoRecord.getAsString(F_PARAMETRI_AZIONE_2)
      );
    }
  }

  /**
   * The button is shown only with an executable action and non-blank text. Otherwise its listener
   * is cleared too, so a button hidden by a reload keeps no handler from the previous data.
   */
  private void loadMainPulsante(AppCompatButton button, String testo, int colore, int colorTesto, int action, Object params) {
    if (isAzioneEseguibile(action) && StringUtils.isNotBlank(testo)) {
      button.setVisibility(View.VISIBLE);
      button.setText(testo);
      button.setTextColor(colorTesto);
      button.setOnClickListener((v) -> handleAzione(action, params));
      ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(colore));
    } else {
      button.setVisibility(View.GONE);
      button.setOnClickListener(null);
    }
  }

  /**
   * A box needs at least one of title, description or image; otherwise nothing is inflated.
   */
  private void loadBox(ContentValues record, SynconeFileManager fileManager) {
    final Context context = requireContext();

    final String titolo = record.getAsString(F_BOX_TITOLO);
    final String descrizione = record.getAsString(F_BOX_DESCRIZIONE);
    final String immagine = record.getAsString(F_BOX_IMMAGINE);
    final int azione = getAzione(record.getAsString(F_BOX_AZIONE));

    if (!isAzioneVisualizzabile(azione) ||
      !(StringUtils.isNotBlank(titolo) || StringUtils.isNotBlank(descrizione) || StringUtils.isNotBlank(immagine))
    ) {
      return;
    }

    // Horizontal containers get the horizontal item layout and equal-width cells: width 0 with
    // weight 1 each, so three boxes take a third of the row each.
    boolean horizontal = (boxes.getOrientation() == LinearLayout.HORIZONTAL);
    View boxView = getLayoutInflater().inflate(
      horizontal ? R.layout.item_home_welcome_easy_box_horizontal : R.layout.item_home_welcome_easy_box,
      boxes,
      false
    );

    // Parameters are read from the record at click time. A box with action 0 gets no listener.
    if (isAzioneEseguibile(azione)) {
      View clickable = boxView.findViewById(R.id.box_clickable);
      clickable.setOnClickListener((v) -> handleAzione(azione, record.getAsString(F_BOX_PARAMETRI)));
    }

    loadImmagine(
      context, fileManager,
      immagine,
      (ImageView) boxView.findViewById(R.id.box_immagine),
      record.getAsBoolean(F_BOX_IMMAGINE_CONTAIN)
    );

    boxView.findViewById(R.id.box_testo).setVisibility(StringUtils.isNotBlank(titolo) || StringUtils.isNotBlank(descrizione) ? View.VISIBLE : View.GONE);
    boxView.findViewById(R.id.box_titolo).setVisibility(StringUtils.isNotBlank(titolo) ? View.VISIBLE : View.GONE);
    boxView.findViewById(R.id.box_descrizione).setVisibility(StringUtils.isNotBlank(descrizione) ? View.VISIBLE : View.GONE);

    ((TextView) boxView.findViewById(R.id.box_titolo)).setText(SynconeTranslations.get().map(context, titolo));
    ((TextView) boxView.findViewById(R.id.box_descrizione)).setText(SynconeTranslations.get().map(context, descrizione));

    if (horizontal) {
      LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
      boxes.addView(boxView, itemLayoutParams);
    } else {
      LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      boxes.addView(boxView, itemLayoutParams);
    }
  }

  /**
   * Any failure before the request, such as a null or non-JSON value or a missing gguidfile key,
   * lands in the catch and hides the view.
   */
  public void loadImmagine(
    Context context, SynconeFileManager fileManager, String challengedImmagine, ImageView imageView,
    Boolean immagineContain
  ) {
    try {
      final JSONObject immagine = new JSONObject(challengedImmagine);
      SynconeFileManager.FileCallback imageViewFileCallback = new SynconeFileManager.SimpleFileCallback() {
        @Override
        public void onFileManagerFile(File file) {
          // The callback can arrive after the fragment is detached, and isAdded keeps it from
          // touching views then.
          if (isAdded()) {
            imageView.setVisibility(View.VISIBLE);
            ImageViewUtils.loadWithBackgroundFromPalette(
              context, HomeWelcomeEasyFragment.this,
              imageView,
              file,
              (immagineContain != null ? immagineContain : false),
              Target.LIGHT_MUTED,
              defaultImageBackgroundColor
            );
          }
        }

        @Override
        public void onFileManagerError(Exception e) {
          if (isAdded()) {
            imageView.setVisibility(View.GONE);
          }
        }
      };
      // The file manager holds the callback only through a WeakReference, so the view's tag keeps
      // it reachable until the file arrives. A new tag on reload drops the previous callback.
      imageView.setTag(imageViewFileCallback);
      fileManager.getFileForGGUID(context, immagine.getString("gguidfile"), new WeakReference<>(imageViewFileCallback));
    } catch (Exception e) {
      if (isAdded()) {
        imageView.setVisibility(View.GONE);
      }
    }
  }

  private void clear() {
    main.setVisibility(View.GONE);
    mainImmagine.setVisibility(View.GONE);
    boxes.setVisibility(View.GONE);
    boxes.removeAllViews();
  }

  /**
   * Forces alpha to 0xFF, so a stored 0x00FF0000 becomes opaque red 0xFFFF0000. Null returns the
   * default unchanged.
   */
  private static int getColor(Integer value, int defaultValue) {
    return value != null ? ColorUtils.setAlphaComponent(value, 0xFF) : defaultValue;
  }

  /**
   * Keeps only the digits before the first non-digit after trimming. For example, " 2 - new record
   * " becomes "2 - new record", splits to "2" and yields 2. Null or blank input becomes the empty
   * string before splitting, and SynconeCampo.objToLong converts the token.
   */
  private static int getAzione(String value) {
    return (int) SynconeCampo.objToLong(StringUtils.defaultIfBlank(value, "").trim().split("[^0-9]")[0]);
  }

  private static boolean isAzioneEseguibile(int value) {
    return (value != AZIONE_NONE);
  }

  private static boolean isAzioneVisualizzabile(int value) {
    return true;
  }

  /**
   * Opening a section goes through the HomeActivity sidebar and does nothing in any other
   * activity, or when the module or table lookup finds nothing. Null params become the text
   * "null". Any exception, including no app able to open a link, is swallowed, so a bad parameter
   * simply does nothing.
   */
  private void handleAzione(int action, Object params) {
    try {
      Context context = requireContext();

      if (action == AZIONE_APRI_SEZIONE) {
        ContentValues modulo = HomeUtils.findModulo(context, String.valueOf(params));
        if (modulo != null) {
          FragmentActivity activity = getActivity();
          if (activity instanceof HomeActivity) {
            SidebarFragment sidebarFragment = ((HomeActivity) activity).getSidebarFragment();
            if (sidebarFragment != null) {
              sidebarFragment.selectModulo(modulo.getAsString("gguid"), false, 0);
            }
          }
        }
      } else if (action == AZIONE_NUOVA_SCHEDA) {
        ContentValues tabella = HomeUtils.findTabella(context, String.valueOf(params));
        if (tabella != null) {
          DettaglioActivity.startActivityForNew(context, tabella.getAsString("tablename"), null, null);
        }
      } else if (action == AZIONE_APRI_LINK) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(params)));
        startActivity(intent);
      }
    } catch (Exception e) {
      /* Ignore */
    }
  }

  /**
   * Delivered on the main thread, so load can touch views directly. Updates to other tables are
   * ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void OnSynconeDidUpdate(SynconeEvents.DidUpdate event) {
    if (event.didUpdateTable("info") || event.didUpdateTable("welcome_boxes")) {
      load();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulls every bound view field. The binding rejects a second unbind.
    unbinder.unbind();
  }
}
