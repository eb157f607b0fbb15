/*
 * Shows a configurable welcome screen built from the HomeWelcome settings of the current Syncone
 * database. The screen has a main block with background, image, title, description and up to two
 * action buttons, then a row or column of boxes, and a checkbox that hides the screen on later
 * starts. onStart, and every update event for the so_settings table, run load(), which first
 * resets all views with clear() and then fills them through loadMain and loadBox. Images arrive
 * asynchronously from the file manager through loadImmagine. Taps on buttons or boxes go to
 * handleAzione as an integer action code with an optional parameter.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.home.sidebar.SidebarFragment;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.utils.ui.DrawablesPresets;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTranslations;

import java.io.File;
import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWelcomeFragment extends HomeFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Takes no arguments; everything shown is read from the current database each time the
     * fragment starts.
     */
    public static HomeWelcomeFragment newInstance() {
        HomeWelcomeFragment f = new HomeWelcomeFragment();
        return f;
    }

    /**
     * JSON keys looked up in the HomeWelcome object; the K_BOX_* keys are read inside each element
     * of the array stored under K_BOX. Colour keys hold int colours, and a default is used when
     * the key is missing.
     */
    public static final String K_TITOLO = "TWE";
    public static final String K_DESCRIZIONE = "DWE";
    public static final String K_COLORE_TITOLO = "TCWE";
    public static final String K_COLORE_DESCRIZIONE = "DCWE";
    public static final String K_COLORE_SFONDO = "CSWE";
    public static final String K_PULSANTE = "TBWE";
    public static final String K_COLORE_PULSANTE = "BCWE";
    public static final String K_COLORE_TESTO_PULSANTE = "BFCWE";
    public static final String K_PULSANTE_2 = "TBWE2";
    public static final String K_COLORE_PULSANTE_2 = "BCWE2";
    public static final String K_COLORE_TESTO_PULSANTE_2 = "BFCWE2";
    public static final String K_AZIONE = "ABWE";
    public static final String K_PARAMETRI_AZIONE = "PBWE";
    public static final String K_AZIONE_2 = "ABWE2";
    public static final String K_PARAMETRI_AZIONE_2 = "PBWE2";
    public static final String K_BOX = "BOXW";
    public static final String K_BOX_TITOLO = "T";
    public static final String K_BOX_DESCRIZIONE = "D";
    public static final String K_BOX_IMMAGINE = "I";
    public static final String K_BOX_AZIONE = "A";
    public static final String K_BOX_PARAMETRI = "P";

    /**
     * Action codes stored under the action keys. isAzioneEseguibile treats AZIONE_NONE and
     * AZIONE_NUOVO_DATABASE as not runnable, so buttons with these codes are hidden and boxes with
     * them are shown without a click listener; handleAzione has no case for either.
     */
    static final int AZIONE_NONE = 0;
    static final int AZIONE_APRI_OPZIONI = 1;
    static final int AZIONE_NUOVA_SCHEDA = 2;
    static final int AZIONE_APRI_LINK = 3;
    static final int AZIONE_APRI_LINK_2 = 4;
    static final int AZIONE_NUOVO_DATABASE = 5; // non supporto...
    static final int AZIONE_APRI_INFO = 6;
    static final int AZIONE_UPGRADE_CLOUD = 7;
    static final int AZIONE_APRI_SEZIONE = 8;
    static final int AZIONE_APRI_INFO_PANNELLO = 9;

    @BindView(R.id.main)
    View main;
    @BindView(R.id.main_bg)
    View mainBg;
    @BindView(R.id.main_immagine)
    ImageView mainImmagine;
    @BindView(R.id.main_content)
    View mainContent;
    @BindView(R.id.main_titolo)
    TextView mainTitolo;
    @BindView(R.id.main_descrizione)
    TextView mainDescrizione;
    /**
     * Index 0 is driven by the first set of button keys (K_PULSANTE, K_AZIONE, …) and index 1 by
     * the keys ending in 2.
     */
    @BindViews({R.id.main_pulsante_1, R.id.main_pulsante_2})
    AppCompatButton[] mainPulsanti;

    @BindView(R.id.boxes)
    LinearLayout boxes;

    @BindView(R.id.hide_wrapper)
    View hideWrapper;
    @BindView(R.id.hide)
    CheckBox hide;

    /**
     * Set in onCreateView and released in onDestroyView; after unbind every bound view field is
     * null.
     */
    private Unbinder unbinder;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.WELCOME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_home_welcome, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The listener also fires on programmatic setChecked, but only when the state changes.
        // clear() and load() detach it around their own setChecked calls, so only the user's
        // changes are saved.
        hide.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so settings changed while the fragment was stopped are picked
        // up.
        load();
        if (getActivity() != null) {
            ((App) getActivity().getApplication()).analyticsSendScreen("Welcome: modulo");
        }
    }

    /**
     * Always begins with clear(), so when there is no context or no welcome data the main block
     * and boxes stay hidden.
     */
    private void load() {
        clear();
        if (getContext() == null || getActivity() == null) return;

        Syncone syncone = DatabaseManager.getCurrentSyncone(getContext());
        SynconeFileManager fileManager = DatabaseManager.getCurrentFileManager(getContext());
        HomeWelcome welcome = HomeWelcome.get(syncone);
        if (welcome != null) {
            // gestisco il nascondimento
            hideWrapper.setVisibility(welcome.isForced() ? View.GONE : View.VISIBLE);
            hide.setOnCheckedChangeListener(null);
            hide.setChecked(welcome.isHidden());
            hide.setOnCheckedChangeListener(this);

            loadMain(welcome, fileManager);

            // blocco boxes
            boxes.setVisibility(View.VISIBLE);
            // Elements that are not JSON objects are skipped, but i still counts them, so each
            // box's image key follows its array position: the third element uses "welcome3" even
            // if the second was skipped.
            JSONArray boxesJSON = welcome.optJSONArray(K_BOX);
            if (boxesJSON != null) {
                for (int i = 0; i < boxesJSON.length(); i++) {
                    JSONObject obj = boxesJSON.optJSONObject(i);
                    if (obj != null) {
                        loadBox(obj, i, fileManager);
                    }
                }
            }
        }
    }

    private void loadMain(HomeWelcome welcome, SynconeFileManager fileManager) {
        Context context = requireContext();
        String title = SynconeJSONUtils.optString(welcome, K_TITOLO);
        String descrizione = SynconeJSONUtils.optString(welcome, K_DESCRIZIONE);
        String[] pulsantiTitoli = new String[]{SynconeJSONUtils.optString(welcome, K_PULSANTE), SynconeJSONUtils.optString(welcome, K_PULSANTE_2)};
        // Content is shown for a non-blank title or description, or for a button that would
        // actually be displayed. For example, blank texts plus a first button with action 5 and a
        // title give false, so mainContent is hidden and only the background and image remain.
        boolean hasContent = (StringUtils.isNotBlank(title) || StringUtils.isNotBlank(descrizione) ||
                (isAzioneEseguibile(welcome.optInt(K_AZIONE)) && StringUtils.isNotBlank(pulsantiTitoli[0])) ||
                (isAzioneEseguibile(welcome.optInt(K_AZIONE_2)) && StringUtils.isNotBlank(pulsantiTitoli[1])));
        // blocco main
        main.setVisibility(View.VISIBLE);
        // A missing background colour falls back to white; the text and button colours below fall
        // back to colour resources.
        mainBg.setBackgroundColor(welcome.optInt(K_COLORE_SFONDO, Color.WHITE));

        // immagine
        mainImmagine.setVisibility(View.VISIBLE);
        // Made visible before the load starts; the callback hides it again if the file manager
        // reports an error.
        loadImmagine(context, fileManager, "welcome", mainImmagine);

        // contenuto
        mainContent.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        if (hasContent) {
            Resources res = getResources();
            mainTitolo.setVisibility(StringUtils.isNotBlank(title) ? View.VISIBLE : View.GONE);
            mainTitolo.setText(SynconeTranslations.get().map(context, title));
            mainTitolo.setTextColor(welcome.optInt(K_COLORE_TITOLO, res.getColor(R.color.primary)));

            mainDescrizione.setVisibility(StringUtils.isNotBlank(descrizione) ? View.VISIBLE : View.GONE);
            mainDescrizione.setText(SynconeTranslations.get().map(context, descrizione));
            mainDescrizione.setTextColor(welcome.optInt(K_COLORE_DESCRIZIONE, res.getColor(R.color.text)));

            // Both buttons go through loadMainPulsante even when only one is configured; it hides
            // whichever has no runnable action or a blank title.
            loadMainPulsante(mainPulsanti[0], SynconeTranslations.get().map(context, pulsantiTitoli[0]),
                    welcome.optInt(K_COLORE_PULSANTE, res.getColor(R.color.accent)),
                    welcome.optInt(K_COLORE_TESTO_PULSANTE, Color.WHITE),
                    welcome.optInt(K_AZIONE), welcome.opt(K_PARAMETRI_AZIONE));
            loadMainPulsante(mainPulsanti[1], SynconeTranslations.get().map(context, pulsantiTitoli[1]),
                    welcome.optInt(K_COLORE_PULSANTE_2, res.getColor(R.color.primary)),
                    welcome.optInt(K_COLORE_TESTO_PULSANTE_2, Color.WHITE),
                    welcome.optInt(K_AZIONE_2), welcome.opt(K_PARAMETRI_AZIONE_2));
        }

        // hide
        hide.setText(StringUtils.capitalize(getString(R.string.HIDENEXTSTART)));
    }

    /**
     * Adds one box view to the boxes container, or nothing when both title and description are
     * blank.
     */
    private void loadBox(JSONObject obj, int index, SynconeFileManager fileManager) {
        Context context = requireContext();
        String title = SynconeJSONUtils.optString(obj, K_BOX_TITOLO);
        String descrizione = SynconeJSONUtils.optString(obj, K_BOX_DESCRIZIONE);

        if (!isAzioneVisualizzabile(obj.optInt(K_BOX_AZIONE)) ||
            (!StringUtils.isNotBlank(title) && !StringUtils.isNotBlank(descrizione))) return;

        View box = getLayoutInflater().inflate(R.layout.item_home_welcome_box, boxes, false);

        // listener
        if (isAzioneEseguibile(obj.optInt(K_BOX_AZIONE))) {
            box.findViewById(R.id.box_clickable).setOnClickListener(v -> handleAzione(obj.optInt(K_BOX_AZIONE), obj.opt(K_BOX_PARAMETRI)));
        }

        // immagine - icona o elemento
        if (obj.optInt(K_BOX_IMMAGINE) > 0) { // immagine è in realta' id icona
            int icon = DrawablesPresets.getMenuIconResource(context, obj.optInt(K_BOX_IMMAGINE), true);
            ((ImageView) box.findViewById(R.id.box_immagine)).setImageResource(icon);
        } else { // caricamento asincrono
            loadImmagine(context, fileManager, "welcome"+(index+1), (ImageView) box.findViewById(R.id.box_immagine));
        }

        // contenuto
        box.findViewById(R.id.box_titolo).setVisibility(StringUtils.isNotBlank(title) ? View.VISIBLE : View.GONE);
        box.findViewById(R.id.box_descrizione).setVisibility(StringUtils.isNotBlank(descrizione) ? View.VISIBLE : View.GONE);
        ((TextView) box.findViewById(R.id.box_titolo)).setText(SynconeTranslations.get().map(context, title));
        ((TextView) box.findViewById(R.id.box_descrizione)).setText(SynconeTranslations.get().map(context, descrizione));

        // In a horizontal container every box gets width 0 and weight 1, so n boxes share the
        // width equally; vertically each box takes the full width and its own height.
        if (boxes.getOrientation() == LinearLayout.HORIZONTAL) {
            boxes.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        } else {
            boxes.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Hides the button and drops its listener when the action is not runnable or the title is
     * blank, so a reload cannot leave a stale click target; otherwise the background tint carries
     * the configured colour.
     */
    private void loadMainPulsante(AppCompatButton button, String title, int backgroundColor, int textColor, int action, Object parameters) {
        if (!isAzioneEseguibile(action) || !StringUtils.isNotBlank(title)) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(title);
            button.setTextColor(textColor);
            button.setOnClickListener(v -> handleAzione(action, parameters));
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(backgroundColor));
        }
    }

    /**
     * Requests the file for gguid and shows it with Picasso, scaled to fit inside the view; on
     * error the view is hidden.
     */
    public void loadImmagine(Context context, SynconeFileManager fileManager, String gguid, ImageView imageView) {
        SynconeFileManager.SimpleFileCallback fileCallback = new SynconeFileManager.SimpleFileCallback() {
            @Override
            public void onFileManagerFile(File file) {
                // The callback can arrive after the fragment is detached, so views are touched
                // only while it is still added.
                if (HomeWelcomeFragment.this.isAdded()) {
                    imageView.setVisibility(View.VISIBLE);
                    Picasso.get().load(file)
                            .fit()
                            .centerInside()
                            .into(imageView);
                }
            }
            @Override
            public void onFileManagerError(Exception e) {
                if (HomeWelcomeFragment.this.isAdded()) {
                    imageView.setVisibility(View.GONE);
                }
            }
        };
        // The file manager receives only a weak reference, so this tag is the strong reference
        // that keeps the callback reachable while the ImageView holds it; a later load on the same
        // view replaces it.
        imageView.setTag(fileCallback);
        fileManager.getFileForGGUID(context, gguid, new WeakReference<SynconeFileManager.FileCallback>(fileCallback));
    }

    /**
     * Resets to the empty state. The main block, image and boxes are hidden, and the boxes are
     * emptied so a reload never duplicates them. The checkbox is shown and unchecked.
     */
    private void clear() {
        main.setVisibility(View.GONE);
        mainImmagine.setVisibility(View.GONE);

        boxes.setVisibility(View.GONE);
        boxes.removeAllViews();

        hideWrapper.setVisibility(View.VISIBLE);
        hide.setOnCheckedChangeListener(null);
        hide.setChecked(false);
        hide.setOnCheckedChangeListener(this);
    }

    private static boolean isAzioneVisualizzabile(int azione) {
        return true;
    }

    private static boolean isAzioneEseguibile(int azione) {
        return azione != AZIONE_NONE && azione != AZIONE_NUOVO_DATABASE;
    }

    /**
     * Runs the action for a button or box tap. The parameter is turned into text with
     * String.valueOf and read as a table name, URL, info panel name or module name, depending on
     * the code. Any exception, such as no app able to open a link, is caught and ignored, so a
     * failed action leaves the screen unchanged.
     */
    private void handleAzione(int azione, Object parametri) {
        try {
            Context context = requireContext();
            switch (azione) {
                case AZIONE_APRI_OPZIONI: {
                    SettaggiActivity.startActivity(context);
                    break;
                }
                case AZIONE_NUOVA_SCHEDA: {
                    // Opens a new-record editor only when HomeUtils finds a table for the
                    // parameter; otherwise nothing happens.
                    ContentValues table = HomeUtils.findTabella(context, String.valueOf(parametri));
                    if (table != null) DettaglioActivity.startActivityForNew(context, table.getAsString("tablename"), null, null);
                    break;
                }
                case AZIONE_APRI_LINK_2:
                case AZIONE_APRI_LINK: {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(parametri)));
                    startActivity(intent);
                    break;
                }
                case AZIONE_APRI_INFO_PANNELLO:
                    SettaggiActivity.startActivity(context, SettaggiActivity.Tabs.INFO, String.valueOf(parametri));
                    break;
                case AZIONE_APRI_INFO:
                    SettaggiActivity.startActivity(context, SettaggiActivity.Tabs.INFO);
                    break;
                case AZIONE_UPGRADE_CLOUD:
                    // The purchase flow starts only when the host is a HomeActivity.
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).startPurchaseUpgrade();
                    }
                    break;
                case AZIONE_APRI_SEZIONE: {
                    ContentValues module = HomeUtils.findModulo(context, String.valueOf(parametri));
                    if (module != null) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof HomeActivity) {
                            SidebarFragment sidebar = ((HomeActivity) activity).getSidebarFragment();
                            // Switches the sidebar to the found module, identified by its gguid.
                            if (sidebar != null) sidebar.selectModulo(module.getAsString("gguid"), false, 0);
                        }
                    }
                    break;
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Stores the checkbox state as the welcome's hidden flag in the current database.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (getContext() == null || getActivity() == null) return;

        Syncone syncone = DatabaseManager.getCurrentSyncone(getContext());
        HomeWelcome.setHidden(syncone, b);
    }

    /**
     * Delivered on the main thread, so load can touch views directly; updates to other tables are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSynconeDidUpdate(SynconeEvents.DidUpdate event) {
        if (event.didUpdateTable("so_settings")) {
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
