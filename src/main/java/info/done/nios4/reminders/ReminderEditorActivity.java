/*
 * Edits one row of the so_notifications table as a form of field rows shown in a RecyclerView
 * panel. onCreate loads the table's field model and turns three choice fields into integer
 * dropdowns. It then builds the field objects from defaults (new reminder) or from the stored row,
 * adds a form-only email field, reapplies edits that survived recreation and lays out a fixed
 * sequence of separators and rows. User edits come back through didChangeObject into editedValues,
 * and switching the operation type to or from 2 shows or hides the email row. Saving checks
 * mandatory fields and the alert time, writes the row plus one copy per user when uta lists
 * several, then starts a silent sync.
 */
package info.done.nios4.reminders;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorenzostanco.utils.ToastQueue;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.Pannello;
import info.done.nios4.editing.dettaglio.PannelloAdapter;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.menu.NiosMenuItem;
import info.done.nios4.utils.ui.PopupActivity;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

//Activity + Dynamic Recycler View + Fragments
public class ReminderEditorActivity extends PopupActivity implements SynconeCampoView.Listener, CampoEditorManager.Owner, SynconeCampo.Owner {

    /**
     * Name of a field that exists only in the form: its value goes into the param JSON under
     * "MAIL", and it is removed from the map before the row is written.
     */
    private static final String FIELD_PARAM_MAIL = "_param_email";
    /**
     * Base style parsed anew by getCampoStile for every field; the field helpers then override "L"
     * and getCampoStile adds "dtype".
     */
    private static final String FIELD_STYLE_DEFAULT = "{\"L\":1,\"TF\":0,\"CDT\":-16777216,\"CDS\":-1,\"CTE\":-12490271,\"CCT\":-16777216,\"CCS\":-1,\"CBO\":-4144960}";

    @BindView(R.id.panelContentList) RecyclerView panelContentList;
    @BindView(R.id.toolbar_bottom) View toolbarBottom;

    /**
     * For a new reminder this is generated in onCreate and kept by Icepick, so a recreated
     * activity keeps writing the same row id.
     */
    @State String gguid = null;
    /**
     * Derived from the intent's gguid being blank, overwritten by the saved state on recreation,
     * and set to false after a successful save.
     */
    @State boolean isNew;

    private Syncone syncone;
    private Pannello panel;
    private CampoEditorManager editor;
    /**
     * Taken from the intent, or from the stored param JSON for an existing row; written back into
     * param only when notificationtype is 3.
     */
    private String paramTAP = null;
    private String paramGGUIDP = null;
    /**
     * Every field keyed by name, including the form-only email field; the panel rows hold these
     * same objects, so edits made through either are shared.
     */
    private Map<String, SynconeCampo> fieldsByName = new HashMap<>();

    // Stato dinamico
    @State String editorOpenedFieldName = null;
    /**
     * Holds every value the user changed since the last save. Fields are rebuilt from the database
     * on recreation, and onCreate reapplies these values over them.
     */
    @State HashMap<String, Object> editedValues = new HashMap<>();

    /**
     * No extras are passed, so gguid is blank, the row is new and tap/gguidp default to empty
     * strings.
     */
    public static void startActivityForNew(Context context) {
        context.startActivity(new Intent(context, info.done.nios4.reminders.ReminderEditorActivity.class));
    }

    public static void startActivityForNewForRecord(Context context, String tap, String gguidp, String paramTAP, String paramGGUIDP) {
        startActivityForNewForRecord(context, tap, gguidp, paramTAP, paramGGUIDP, null);
    }

    /**
     * The template is sent as a JSON string; onCreate reads its CDATA, CTITLE and CDESC keys as
     * field names of the parent row identified by tap and gguidp.
     */
    public static void startActivityForNewForRecord(Context context, String tap, String gguidp, String paramTAP, String paramGGUIDP, JSONObject template) {
        Intent intent = new Intent(context, info.done.nios4.reminders.ReminderEditorActivity.class);
        intent.putExtra("tap", tap);
        intent.putExtra("gguidp", gguidp);
        intent.putExtra("paramTAP", paramTAP);
        intent.putExtra("paramGGUIDP", paramGGUIDP);
        if (template != null) {
            intent.putExtra("template", template.toString());
        }

        context.startActivity(intent);
    }

    /**
     * A non-blank gguid makes onCreate load and edit the existing so_notifications row instead of
     * creating one.
     */
    public static void startActivityForEdit(Context context, String gguid) {
        Intent intent = new Intent(context, info.done.nios4.reminders.ReminderEditorActivity.class);
        intent.putExtra("gguid", gguid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_editor);
        ButterKnife.bind(this);

        // The intent is read before restoring state, so a gguid or isNew saved by a previous
        // instance overrides the intent values.
        gguid = getIntent().getStringExtra("gguid");
        isNew = StringUtils.isBlank(gguid);
        String tap = getIntent().getStringExtra("tap");
        String gguidp = getIntent().getStringExtra("gguidp");
        paramTAP = getIntent().getStringExtra("paramTAP");
        paramGGUIDP = getIntent().getStringExtra("paramGGUIDP");

        // Must run before the fields are built, because the restored gguid and editedValues decide
        // which id is used and which values are reapplied.
        Icepick.restoreInstanceState(this, savedInstanceState);

        editor = new CampoEditorManager(this, savedInstanceState);

        syncone = DatabaseManager.getCurrentSynconeNN(this);
        // openDatabase reports whether this call opened the database; it is closed further down
        // only in that case.
        boolean dbOpened = syncone.openDatabase();

        // Prepara campi del promemoria
        List<ContentValues> notificationsTableModel = syncone.modelForTable("so_fields", null, null, true, "tablename = ? COLLATE NOCASE AND eli == 0", new String[]{"so_notifications"});
        // For remindertype, notificationtype and repeat the model is rewritten to fieldtype 1012
        // with a "values" param built from a string array, so the stored integer is the label's
        // index in that array.
        for (ContentValues fieldModel : notificationsTableModel) {
            String fieldname = fieldModel.getAsString("fieldname");
            if (StringUtils.equalsAny(fieldname, "remindertype", "notificationtype", "repeat")) {

                JSONArray values = null;
                fieldModel.put("fieldtype", 1012);
                switch (fieldname) {
                    case "remindertype":
                        values = getCampoTendinaIntegerValuesFromStringArray(R.array.REMINDERS_TYPE);
                        break;
                    case "notificationtype":
                        values = getCampoTendinaIntegerValuesFromStringArray(R.array.REMINDERS_EDITOR_OPERATION_TYPES);
                        break;
                    case "repeat":
                        values = getCampoTendinaIntegerValuesFromStringArray(R.array.REMINDERS_REPEAT_OPTIONS);
                        break;
                }
                if (values != null) {
                    try {
                        JSONObject param = new JSONObject();
                        param.put("values", values);
                        fieldModel.put("param", param.toString());
                    } catch (JSONException ignored) {
                    }
                }
            }
        }

        if (isNew) {
            //Create a new record!
            if (gguid == null) {
                // gguid is non-null here only when restored from saved state, which reuses the id
                // generated by the earlier instance.
                gguid = SynconeUtils.randomGguid();
            }
            //Crea record
            Map<String, Object> dftRecord = new HashMap<>();
            dftRecord.put("tap", StringUtils.defaultIfBlank(tap, ""));
            dftRecord.put("gguidp", StringUtils.defaultIfBlank(gguidp, ""));
            // Noticedate defaults to the current time; a template date found on the parent row
            // replaces it below.
            dftRecord.put("noticedate", SynconeUtils.getTidFromDate(new Date()));

            try {
                // Any exception while reading the template or the parent row leaves the defaults
                // above unchanged.
                JSONObject template = new JSONObject(getIntent().getStringExtra("template"));
                ContentValues record = syncone.modelForTable(tap, gguidp);
                if (record != null) {
                    String templateFieldDtb = template.optString("CDATA", "");
                    String templateFieldTitle = template.optString("CTITLE", "");
                    String templateFieldDesc = template.optString("CDESC", "");

                    // CDATA names a field of the parent row; its long value, if present, becomes
                    // the reminder date.
                    Long dateValue = record.getAsLong(templateFieldDtb);
                    if (dateValue != null) {
                        dftRecord.put("noticedate", dateValue);
                    }
                    // The title and description are the template texts with the parent row's
                    // variables substituted; the raw template field names are also kept in
                    // fielddate, ttitle and tdescription.
                    dftRecord.put("notificationtitle", Operazionale.stringByReplacingVariableDescription(this, templateFieldTitle, record, null, null));
                    dftRecord.put("notificationdescription", Operazionale.stringByReplacingVariableDescription(this, templateFieldDesc, record, null, null));
                    dftRecord.put("fielddate", templateFieldDtb);
                    dftRecord.put("ttitle", templateFieldTitle);
                    dftRecord.put("tdescription", templateFieldDesc);
                }
            } catch (Exception ignored) {
            }

            fieldsByName = SynconeUtils.buildRecord(gguid, notificationsTableModel, dftRecord, this, false, null);

        } else {
            ContentValues record = syncone.modelForTable("so_notifications", gguid);

            // A row that cannot be loaded gives an empty ContentValues, so every field is still
            // built from the model.
            fieldsByName = SynconeUtils.buildRecord(gguid, notificationsTableModel, record == null ? new ContentValues() : record, this);

            //Recupera paramTAP parametri aggiuntivi
            try {
                // Values stored in param replace the ones from the intent; a missing TAP or GGUIDP
                // key yields an empty string.
                SynconeCampo param = fieldsByName.get("param");
                if (param != null) {
                    JSONObject paramjo = new JSONObject(param.getObj().toString());
                    paramTAP = paramjo.optString("TAP", "");
                    paramGGUIDP = paramjo.optString("GGUIDP", "");
                }
            } catch (JSONException ignored) {
            }
        }


        // With no target table, option 3 is dropped from the list unless it is already the current
        // value, so a stored 3 stays displayable. Example: blank paramTAP and current type 0
        // removes the entry whose value is 3.
        if (StringUtils.isBlank(paramTAP)) {
            if (3 != (int) SynconeCampo.objToLong(fieldsByName.get("notificationtype").getObj())) {
                removeCampoTendinaIntegerValueFromParams(fieldsByName.get("notificationtype"), 3);
            }
        }

        //extract E-Mail
        String email = null;
        try {
            SynconeCampo param = fieldsByName.get("param");
            if (param != null) {
                JSONObject paramjo = new JSONObject(param.getObj().toString());
                // optString with a null fallback leaves email null when param has no MAIL key.
                email = paramjo.optString("MAIL", null);
            }
        } catch (JSONException ignored) {
        }
        // The email row is created with fieldtype 14, not mandatory, and filled from param.
        SynconeCampo campo = creaCampo(FIELD_PARAM_MAIL, getString(R.string.REMINDERS_EDITOR_OPERATION_EMAIL_EMAIL), 14, false, 1, email);
        fieldsByName.put(campo.getNomeCampo(), campo);

        // Edits kept across recreation are laid over the freshly loaded values; names with no
        // matching field are ignored.
        for (String fieldname : editedValues.keySet()) {
            if (fieldsByName.containsKey(fieldname)) {
                fieldsByName.get(fieldname).setObj(editedValues.get(fieldname));
            }
        }

        //Crea pannello principale
        panel = new Pannello();

        //Campi principali
        panel.rows.add(creaCampoSeparatore(getString(R.string.REMINDERS_EDITOR_DATE_SEPARATOR)));
        // Only noticedate gets the "dataora" style; every other field gets "data".
        panel.rows.add(modificaCampoEsistente(fieldsByName.get("noticedate"), getString(R.string.REMINDERS_EDITOR_DATE), true, 1, true));
        panel.rows.add(modificaCampoEsistente(fieldsByName.get("remindertype"), getString(R.string.REMINDERS_EDITOR_ALERT_ADVANCE), true, 1, false));

        panel.rows.add(creaCampoSeparatore(getString(R.string.REMINDERS_EDITOR_EVENT_SEPARATOR)));
        panel.rows.add(modificaCampoEsistente(fieldsByName.get("notificationtitle"), getString(R.string.REMINDERS_EDITOR_EVENT_TITLE), true, 1, false));
        // The trailing 1 also changes the description field's type to 1.
        panel.rows.add(modificaCampoEsistente(fieldsByName.get("notificationdescription"), getString(R.string.REMINDERS_EDITOR_EVENT_DESCRIPTION), true, 1, false, 1));

        panel.rows.add(creaCampoSeparatore(getString(R.string.REMINDERS_EDITOR_OPERATION_SEPARATOR)));
        panel.rows.add(modificaCampoEsistente(fieldsByName.get("notificationtype"), getString(R.string.REMINDERS_EDITOR_OPERATION_TYPE), true, 1, false));
        // The email row is always in the panel but hidden unless the operation type is 2;
        // didChangeObject toggles this later.
        panel.rows.add(campo);
        if (SynconeCampo.objToLong(fieldsByName.get("notificationtype").getObj()) != 2L) {
            panel.hidden.add(FIELD_PARAM_MAIL);
        }

        panel.rows.add(creaCampoSeparatore(getString(R.string.REMINDERS_EDITOR_REPEAT_SEPARATOR)));
        panel.rows.add(modificaCampoEsistente(fieldsByName.get("repeat"), getString(R.string.REMINDERS_EDITOR_REPEAT_REPEAT), true, 1, false));
        panel.rows.add(modificaCampoEsistente(fieldsByName.get("datestop"), getString(R.string.REMINDERS_EDITOR_REPEAT_UNTIL), false, 1, false));

        //Crea adapter pannello e associa RecyclerView
        PannelloAdapter adapter = new PannelloAdapter(panel, 8, SynconeCampoView.CampoViewHost.DYNAMIC, this);
        panelContentList.setLayoutManager(new LinearLayoutManager(this));
        panelContentList.setAdapter(adapter);

        // Reopens the editor on the field that was open before recreation; editorOpen closes it
        // instead if that field is missing, a separator or hidden.
        if (editorOpenedFieldName != null) {
            editorOpen(fieldsByName.get(editorOpenedFieldName));
        }

        // Closed only if this method opened it, so a database already open elsewhere is left open.
        if (dbOpened) {
            syncone.closeDatabase();
        }

        //Listener tastiera
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> ViewUtils.setVisibility(toolbarBottom, !isOpen));

        //Padding lista
        int padding_norm = isPopup() ? getResources().getDimensionPixelSize(R.dimen.default_padding) : 0;
        int padding_vert = isPopup() ? getResources().getDimensionPixelSize(R.dimen.default_padding_vertical) : 0;
        panelContentList.setPadding(
                padding_norm, padding_vert,
                padding_norm, padding_vert
        );

    }

    //Analytics
    @Override
    protected void onStart() {
        super.onStart();
        ((App) getApplication()).analyticsSendScreen(String.format("Dettaglio: %s", getString(R.string.REMINDERS_EDITOR_TITLE)));
    }

    private JSONArray getCampoTendinaIntegerValuesFromStringArray(int stringArrayResourceId) {
        return getCampoTendinaIntegerValuesFromStringArray(getResources().getStringArray(stringArrayResourceId));
    }

    /**
     * Rebuilds the "values" array without entries whose value equals valueToRemove, and puts it
     * into the object returned by getJsonParametriOrEmpty. Entries that are not JSON objects are
     * dropped; entries with no "value" count as -1 and are kept.
     */
    private void removeCampoTendinaIntegerValueFromParams(SynconeCampo campoTendinaInteger, int valueToRemove) {
        JSONObject params = campoTendinaInteger.getJsonParametriOrEmpty();
        JSONArray values = params.optJSONArray("values");
        JSONArray valuesFixed = new JSONArray();
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                JSONObject valueJo = values.optJSONObject(i);
                if (valueJo != null) {
                    int value = valueJo.optInt("value", -1);
                    if (value != valueToRemove) {
                        valuesFixed.put(valueJo);
                    }
                }
            }
        }
        try {
            campoTendinaInteger.getJsonParametriOrEmpty().put("values", valuesFixed);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Each label becomes an object with its array index as value. Example: {"A","B"} gives
     * [{"value":0,"label":"A"},{"value":1,"label":"B"}].
     */
    private JSONArray getCampoTendinaIntegerValuesFromStringArray(String[] labels) {
        JSONArray params = new JSONArray();
        for (int i = 0; i < labels.length; i++) {
            try {
                String label = labels[i];
                JSONObject value = new JSONObject();
                value.put("value", i);
                value.put("label", label);
                params.put(value);
            } catch (JSONException ignored) {
            }
        }
        return params;
    }

    /**
     * Gives each separator a distinct name (sep_1, sep_2, and so on); numbering restarts with each
     * activity instance.
     */
    private int creaCampoEtichettaCounter = 1;
    private SynconeCampo creaCampoSeparatore(String etichetta) {
        // Separators use type 11 with edit permission 0; editorOpen and getFieldsEditable skip
        // type 11, so they never open the editor or count as editable.
        SynconeCampo campo = new SynconeCampo("sep_" + creaCampoEtichettaCounter++, 11, null, this, null);
        campo.setEtichetta(etichetta.toUpperCase());
        campo.setPermessiEditazione(0);
        campo.setJsonStile(getCampoStile(false));

        try {
            // Overrides the layout value and two style entries of the default style for separators
            // only.
            campo.getJsonStileOrEmpty().put("L", 1);
            campo.getJsonStileOrEmpty().put("CDT", -13153957);
            campo.getJsonStileOrEmpty().put("CDS", -2433050);
        } catch (JSONException ignored) {
        }

        return campo;
    }

    /**
     * Builds a field that has no model row behind it, used for the email row, with full edit
     * permission.
     */
    private SynconeCampo creaCampo(String nomeCampo, String etichetta, int fieldtype, boolean obbligatorio, int L, Object obj) {
        SynconeCampo campo = new SynconeCampo(nomeCampo, fieldtype, obj, this, null);
        campo.setEtichetta(etichetta);
        campo.setObbligatorio(obbligatorio);
        campo.setPermessiEditazione(Integer.MAX_VALUE);
        campo.setJsonStile(getCampoStile(false));

        try {
            campo.getJsonStileOrEmpty().put("L", L);
        } catch (JSONException ignored) {
        }

        return campo;
    }

    private SynconeCampo modificaCampoEsistente(SynconeCampo campo, String etichetta, boolean obbligatorio, int L, boolean isDatetime) {
        return modificaCampoEsistente(campo, etichetta, obbligatorio, L, isDatetime, -1);
    }

    /**
     * A negative fieldtype keeps the field's current type; any other value replaces it.
     */
    private SynconeCampo modificaCampoEsistente(SynconeCampo campo, String etichetta, boolean obbligatorio, int L, boolean isDatetime, int fieldtype) {
        if (fieldtype >= 0) {
            campo.setTipoCampo(fieldtype);
        }
        campo.setEtichetta(etichetta);
        campo.setObbligatorio(obbligatorio);
        campo.setPermessiEditazione(Integer.MAX_VALUE);
        campo.setJsonStile(getCampoStile(isDatetime));

        try {
            campo.getJsonStileOrEmpty().put("L", L);
        } catch (JSONException ignored) {
        }

        return campo;
    }

    /**
     * Parses a new object on every call, so fields never share a style object. If parsing fails,
     * an empty object without "dtype" is returned.
     */
    private JSONObject getCampoStile(boolean isDatetime) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(FIELD_STYLE_DEFAULT);
            jo.put("dtype", isDatetime ? "dataora" : "data");
        } catch (JSONException ignored) {
            jo = new JSONObject();
        }
        return jo;
    }

    @OnClick(R.id.button_salva)
    void saveButton() {
        save();
    }

    public boolean save() {
        return save(true);
    }

    /**
     * Runs checks in order: mandatory fields first, then the alert time. When the alert is not in
     * the future, a dialog lets the user save anyway through save(false) and this call returns
     * false. Callers that close on true therefore stay open, even if the user then confirms.
     */
    public boolean save(boolean checkIfAvvisoFuturo) {

        //Controllo campi obbligatori
        if (!checkObbligatori()) {
            return false;
        }

        //Modificare la data dell'avviso/invia l'avviso = FALSE?
        if (checkIfAvvisoFuturo && !isAnticipoAlertFuturo()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.DATENOTVALID);
            dialog.setPositiveButton(R.string.YES, (dialogInterface, i) -> save(false));
            dialog.setNegativeButton(R.string.NO, null);
            dialog.show();
            return false;
        }

        //Procedi salvataggio...
        if (saveChanges()) {
            ToastQueue.enqueue(this, R.string.SAVE_SUCCESS, Toast.LENGTH_LONG);
            return true;
        } else {
            AlertDialog.Builder al = new AlertDialog.Builder(this);
            al.setTitle(R.string.GENERIC_ERROR);
            al.setMessage(R.string.GENERIC_ERROR_MSG);
            al.setPositiveButton(R.string.OK, null);
            al.show();
            return false;
        }
    }

    /**
     * A new row always counts as changed; otherwise only visible, non-separator panel rows are
     * compared with their original values.
     */
    public boolean hasChanges() {
        if (isNew) {
            return true;
        }

        List<SynconeCampo> fields = getFieldsEditable();
        for (SynconeCampo campo : fields) {
            if (campo.isChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first visible mandatory field that is empty and shows its translated label.
     * Hidden rows such as the email field are never checked.
     */
    private boolean checkObbligatori() {
        List<SynconeCampo> fields = getFieldsEditable();
        for (SynconeCampo campo : fields) {
            if ((campo.isObbligatorio() && campo.isEmpty())) {
                AlertDialog.Builder al = new AlertDialog.Builder(this);
                al.setTitle(R.string.EMPTY_MANDATORY_FIELD);
                al.setMessage(SynconeTranslations.get().map(this, campo.getEtichetta()));
                al.setPositiveButton(R.string.OK, null);
                al.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Alert time is derived by ReminderUtils.tidAnticipate from noticedate and the remindertype
     * index.
     */
    private long getTidAnticipoAlert() {
        return ReminderUtils.tidAnticipate(
                SynconeCampo.objToLong(fieldsByName.get("noticedate").getObj()),
                (int) SynconeCampo.objToLong(fieldsByName.get("remindertype").getObj())
        );
    }

    /**
     * True only when the alert time is strictly later than the current time in the same tid units.
     */
    private boolean isAnticipoAlertFuturo() {
        return getTidAnticipoAlert() > SynconeUtils.getTidFromDate(new Date());
    }

    /**
     * Opens the database if needed, fills computed fields and builds the param JSON. It then
     * writes the row and any per-user copies, resets change tracking on success, closes the
     * database if it opened it, and syncs.
     */
    private boolean saveChanges() {
        boolean dbOpened = syncone.openDatabase();

        SynconeCampo campoInd = fieldsByName.get("ind");
        // Only a new row with an empty ind gets the next index of so_notifications; an existing
        // index is never changed.
        if (isNew && campoInd != null && campoInd.isEmpty()) {
            campoInd.setObj(SynconeUtils.getNextInd(syncone, "so_notifications"));
        }

        //Parametri aggiuntivi
        SynconeCampo param = fieldsByName.get("param");
        // When the table model has no param field, one is created here so the JSON can still be
        // written into the row.
        if (param == null) {
            param = new SynconeCampo("param", 0, null, null, null);
            fieldsByName.put("param", param);
        }
        JSONObject paramjo;
        try {
            // Keys already in param are kept; text that is not valid JSON is replaced by an empty
            // object.
            paramjo = new JSONObject(param.getObj().toString());
        } catch (JSONException e1) {
            paramjo = new JSONObject();
        }
        try {
            // Type 2 stores the email and type 3 stores the target table and parent id; other
            // types leave param's existing keys as they were.
            long type = SynconeCampo.objToLong(fieldsByName.get("notificationtype").getObj());
            if (type == 2L) {
                paramjo.put("MAIL", fieldsByName.get(FIELD_PARAM_MAIL).getObj().toString());
            } else if (type == 3L) {
                paramjo.put("TAP", StringUtils.defaultIfBlank(paramTAP, ""));
                paramjo.put("GGUIDP", StringUtils.defaultIfBlank(paramGGUIDP, ""));
            }
        } catch (JSONException ignored) {
        }
        param.setObj(paramjo.toString());

        // The copy keeps the form-only email field out of the written columns while fieldsByName
        // still holds it for the form.
        Map<String, SynconeCampo> fields = new HashMap<>(fieldsByName);
        fields.remove(FIELD_PARAM_MAIL);

        if (isNew) {
            // A new row is assigned to the current user's id; an existing row keeps its stored
            // uta.
            fields.get("uta").setObj(String.valueOf(syncone.getUserInfo().getAsLong("id")));
        }
        // dateb stores the computed alert time, and read becomes 1 when that time has already
        // passed, otherwise 0.
        fields.get("dateb").setObj(getTidAnticipoAlert());

        fields.get("read").setObj(isAnticipoAlertFuturo() ? 0L : 1L);


        ContentValues record = SynconeUtils.recordToContentValues(fields.values());
        record.put("notificationsystem", getString(R.string.config_system));

        //Generazione DSC
        List<ContentValues> recordsToSave = new ArrayList<>();
        // uta may list several users separated by '|'. Example: "4|7" yields two copies, each with
        // a new gguid, uta set to one user, dsc set to the sender's id and dsp set to the original
        // gguid. The original is then marked read with dsc set; a single user leaves dsc empty.
        String[] users = StringUtils.split(record.getAsString("uta"), '|');
        if (!isNew) {
            // For an existing row, ReminderUtils.killReminderDuplicates is called with its gguid
            // before the copies are built.
            ReminderUtils.killReminderDuplicates(syncone, record.getAsString("gguid"));
        }
        if (users.length > 1) {
            Integer fromUser = syncone.getUserInfo().getAsInteger("id");
            for (String toUser : users) {
                ContentValues dupRecord = new ContentValues(record);
                dupRecord.put("gguid", SynconeUtils.randomGguid());
                dupRecord.put("uta", toUser);
                dupRecord.put("dsc", String.valueOf(fromUser));
                dupRecord.put("dsp", record.getAsString("gguid"));
                recordsToSave.add(dupRecord);
            }
            record.put("read", 1L);
            record.put("dsc", String.valueOf(fromUser));
        } else {
            record.put("dsc", "");
        }
        // The original row is placed first, ahead of its copies.
        recordsToSave.add(0, record);

        //Salva record
        boolean success = syncone.updateRecords("so_notifications", recordsToSave);
        if (success) {
            syncone.flagAutoSync();
            Timber.i("Record saved.");
            // After a successful write the current values become the originals and editedValues is
            // cleared, so hasChanges reports nothing and recreation reapplies nothing.
            isNew = false;
            for (SynconeCampo campo : fieldsByName.values()) {
                campo.setOriginalObj(campo.getObj());
            }
            editedValues.clear();
        }
        if (dbOpened) {
            syncone.closeDatabase();
        }
        // The sync starts only after the database has been closed, if this method opened it.
        if (success) {
            syncone.sync(Syncone.SyncMode.SILENT);
        }

        return success;
    }

    /**
     * A row never saved has nothing stored, so deleting it trivially succeeds. Otherwise the row
     * is identified from the current field values and removed through killRecords.
     */
    private boolean delete() {
        if (isNew) {
            return true; //non serve eliminare nulla
        }

        boolean dbOpened = syncone.openDatabase();
        ContentValues record = SynconeUtils.recordToContentValues(fieldsByName.values());
        boolean success = syncone.killRecords("so_notifications", Collections.singletonList(record));
        if (success) {
            syncone.flagAutoSync();
            Timber.i("Record killed.");
        }
        if (dbOpened) {
            syncone.closeDatabase();
        }
        if (success) {
            syncone.sync(Syncone.SyncMode.SILENT);
        }
        return success;
    }

    @OnClick(R.id.button_actions)
    void showActions(View anchorView) {
        //Azioni
        NiosMenu nmenu = NiosMenu.create();

        // Delete is the only action, and only for saved rows; a new row gets the "no actions"
        // dialog instead.
        if (!isNew) {
            //Cancella
            nmenu.addItem(new NiosMenuItem()
                    .label(getString(R.string.DELETE))
                    .icon(R.drawable.cancel_72)
                    .click((item, ctx) -> {
                        AlertDialog.Builder al = new AlertDialog.Builder(this);
                        al.setTitle(R.string.DELETE_GENERIC_TTL);
                        al.setMessage(R.string.DELETE_GENERIC_MSG);
                        al.setPositiveButton(R.string.YES, (dialogInterface, i) -> {
                            if (delete()) {
                                // Calls the superclass directly, skipping the pending-changes
                                // prompt of this class's onBackPressed.
                                super.onBackPressed();
                            } else {
                                AlertDialog.Builder al2 = new AlertDialog.Builder(this);
                                al2.setTitle(R.string.GENERIC_ERROR);
                                al2.setMessage(R.string.GENERIC_ERROR_MSG);
                                al2.setPositiveButton(R.string.OK, null);
                                al2.show();
                            }
                        });
                        al.setNegativeButton(R.string.NO, null);
                        al.show();
                    }));
        }


        if (nmenu.isEmpty()) {
            AlertDialog.Builder al = new AlertDialog.Builder(this);
            al.setMessage(R.string.DETTAGLIO_ACTIONS_NONE);
            al.setPositiveButton(R.string.OK, null);
            al.show();
        } else {
            nmenu.showAsPopup(this, anchorView, 240.0F, true);
        }
    }

    @Override
    public void editorOpen(SynconeCampo campo) {
        // A null field or a null panel counts as visible. The editor opens only for a non-null,
        // non-separator, visible field and is closed in every other case.
        boolean isVisible = campo == null || panel == null || !panel.hidden.contains(campo.getNomeCampo());
        if (campo != null && campo.getTipoCampo() != 11 && isVisible) {
            editor.open(campo, this);
        } else {
            editor.close();
        }
    }

    @Override
    public SynconeCampo editorGetPreviousCampo(SynconeCampo campo) {
        return editorFindPreviousOrNext(campo, false);
    }

    @Override
    public SynconeCampo editorGetNextCampo(SynconeCampo campo) {
        return editorFindPreviousOrNext(campo, true);
    }

    /**
     * Returns the neighbour in panel order among visible editable fields, or null at either end or
     * when the field is not in that list (for example a hidden email field).
     */
    private SynconeCampo editorFindPreviousOrNext(SynconeCampo campo, boolean next) {
        List<SynconeCampo> editableFields = getFieldsEditable();
        if (editableFields.contains(campo)) {
            int idx = editableFields.indexOf(campo);
            int nextidx = idx + (next ? 1 : -1);
            if (nextidx >= 0 && nextidx < editableFields.size()) {
                return editableFields.get(nextidx);
            }
        }
        return null;
    }

    /**
     * Keeps panel order and drops separators and hidden rows; returns an empty list before the
     * panel exists.
     */
    public List<SynconeCampo> getFieldsEditable() {
        List<SynconeCampo> fields = new ArrayList<>();
        if (panel != null) {
            for (SynconeCampo campo : panel.rows) {
                if (campo.getTipoCampo() != 11 && !panel.hidden.contains(campo.getNomeCampo())) {
                    fields.add(campo);
                }
            }
        }
        return fields;
    }

    @Override
    public Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo campoAperto) {
        // Returns the live map, including the form-only email field, so the editor sees current
        // values.
        return fieldsByName;
    }

    @Override
    public Operazionale.DataSource editorGetDataSource() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared first so a stale name is never saved. Only a field that belongs to the panel is
        // recorded, and it must be set before Icepick copies the fields.
        editorOpenedFieldName = null;
        SynconeCampo campo = editor.getOpenedCampo();
        if (panel != null && campo != null && panel.rows.contains(campo)) {
            editorOpenedFieldName = campo.getNomeCampo();
        }
        Icepick.saveInstanceState(this, outState);
    }

    @OnClick({R.id.toolbar_close_btn, R.id.toolbar_back_btn})
    void close() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open editor first. With pending changes it asks: Yes saves and closes
        // only if save returned true, No discards and closes, Cancel stays.
        if (editor.isOpen()) {
            editor.close();
        } else if (hasChanges()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
            alert.setPositiveButton(R.string.YES, (dialog, which) -> {
                if (save()) {
                    super.onBackPressed();
                }
            });
            alert.setNegativeButton(R.string.NO, (dialog, which) -> super.onBackPressed());
            alert.setNeutralButton(R.string.CANCEL, null);
            alert.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isSelectable(SynconeCampoView tag) {
        return true;
    }

    @Override
    public void hasBeenSelected(SynconeCampoView tag) {
        editorOpen(tag.getCampo());
    }

    @Override
    protected void notificationGoRequest(ReminderNotificationReceiverActivity.Callback callback) {
        // Same pending-changes prompt as back navigation, but leaving finishes the activity and
        // then runs the callback.
        if (hasChanges()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.PENDING_CHANGES_TTL_SAVE);
            alert.setPositiveButton(R.string.YES, (dialog, which) -> {
                if (save()) {
                    finish();
                    callback.go(this);
                }
            });
            alert.setNegativeButton(R.string.NO, (dialog, which) -> {
                finish();
                callback.go(this);
            });
            alert.setNeutralButton(R.string.CANCEL, null);
            alert.show();
        } else {
            finish();
            callback.go(this);
        }
    }

    @Override
    public void didChangeObject(SynconeCampo campo, Object oldValue) {
        // Every change is recorded so it survives recreation until the next successful save.
        editedValues.put(campo.getNomeCampo(), campo.getObj());

        if (campo.getNomeCampo().equals("notificationtype") && panel != null) {
            boolean wasSendEmailOperation = (SynconeCampo.objToLong(oldValue) == 2L);
            boolean isSendEmailOperation = (SynconeCampo.objToLong(campo.getObj()) == 2L);
            // The panel is rebuilt only when the type crosses to or from 2; for example 0 to 1
            // changes nothing, while 1 to 2 shows the email row.
            if (wasSendEmailOperation != isSendEmailOperation) {
                if (isSendEmailOperation) { // mostra il campo e-mail
                    panel.hidden.remove(FIELD_PARAM_MAIL);
                } else {
                    panel.hidden.add(FIELD_PARAM_MAIL);
                }
                PannelloAdapter adapter = new PannelloAdapter(panel, 8, SynconeCampoView.CampoViewHost.DYNAMIC, this);
                panelContentList.setAdapter(adapter);
                // The set of editable rows changed, so the open editor's previous and next links
                // are recomputed.
                if (editor.getEditorFragment() != null) {
                    editor.getEditorFragment().setCampoPrevious(editorGetPreviousCampo(editor.getOpenedCampo()));
                    editor.getEditorFragment().setCampoNext(editorGetNextCampo(editor.getOpenedCampo()));
                }
            }
        }
    }
}
