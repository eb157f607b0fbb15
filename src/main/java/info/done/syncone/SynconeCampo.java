/*
 * Models one field of a record: its column metadata (table, name, type code, labels, panel and
 * grid layout, permission bitmasks, JSON parameters and style) plus its current value and the
 * value it started from. Every value passes through setObj, which converts it to the canonical
 * Java type for the field's type code, unpacks JSON for image, file and signature fields, and then
 * notifies the registered observers and the owner. Metadata is read from ContentValues keys in one
 * constructor and written back with the same keys by toContentValues. The action tip (label, icon,
 * colour, click handler) is picked from the type code in setActionTipDefault and starts email,
 * link or dial intents. Static helpers classify type codes, give default values and column
 * definitions, and coerce loose values to long or double.
 */
package info.done.syncone;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import info.done.nios4.R;
import info.done.nios4.editing.grid.preferences.GridPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SynconeCampo implements Comparable<SynconeCampo> {

	/**
	 * Told after every setObj, with the previous converted value, so it can react to edits; it is
	 * not told when the constructor stores the first value.
	 */
	public interface Owner {
		void didChangeObject(SynconeCampo campo, Object originalObj);
	}


	/**
	 * Type codes held in tipocampo. The values are not contiguous and some are in the thousands,
	 * so the code tests them one by one rather than by range.
	 */
	public static final int							TIPO_UNDEFINED				= -1;
	public static final int							TIPO_TESTO					= 0;
	public static final int							TIPO_NOTA					= 1;
	public static final int							TIPO_IMMAGINE				= 2;
	public static final int							TIPO_PERCENTUALE			= 3;
	public static final int							TIPO_CHECK					= 4;
	public static final int							TIPO_VALUTA					= 5;
	public static final int							TIPO_COLORE					= 6;
	public static final int							TIPO_INTEGER				= 9;
	public static final int							TIPO_REAL					= 10;
	public static final int							TIPO_TESTADESCRITTIVA		= 11;
	public static final int							TIPO_TENDINA				= 12;
	public static final int							TIPO_CUSTOM_BITWISE			= 1090;
	public static final int							TIPO_CUSTOM_TENDINA		= 1092;
	public static final int							TIPO_CONTATORE_GLOBALE		= 15;
	public static final int							TIPO_BIG_INTEGER			= 17;
	public static final int							TIPO_DATA_CALENDARIO		= 18;
	public static final int							TIPO_SOTTOTABELLA			= 20;
	public static final int							TIPO_STATO_DOCUMENTO		= 21;
	public static final int							TIPO_ALBERO					= 22;
	public static final int							TIPO_POSIZIONE_GEOGRAFICA	= 24;
	public static final int							TIPO_LINK					= 25;
	public static final int							TIPO_TELEFONO				= 26;
	public static final int							TIPO_EMAIL					= 14;
	public static final int							TIPO_ELENCO_STATI			= 27;
	public static final int							TIPO_FILE					= 28;
	public static final int							TIPO_FIRMA					= 30;
	public static final int							TIPO_RIPARTITORE_VALORE		= 29;
	public static final int							TIPO_TENDINA_INTEGER		= 1012;
	public static final int                         TIPO_TENDINA_CHECK          = 31;
	public static final int							TIPO_ELENCO_UTENTI			= 32;
	public static final int 						TIPO_PULSANTE 				= 33;
	public static final int 						TIPO_HTML 					= 34;

	/**
	 * Group codes used only through GRUPPI_TIPI_CAMPO, where two type codes count as compatible
	 * when they map to the same group.
	 */
	public static final int							GRUPPO_TIPI_TESTO					= 1;
	public static final int							GRUPPO_TIPI_NUMERO					= 2;
	public static final int 						GRUPPO_TIPI_NUMERO_INTERO			= 200;
	public static final int 						GRUPPO_TIPI_NUMERO_INTERO_BIG		= 201;
	public static final int							GRUPPO_TIPI_ELENCOSTATI				= 3;
	public static final int							GRUPPO_TIPI_SEPARATORE				= 4;
	public static final int							GRUPPO_TIPI_DATA					= 5;
	public static final int							GRUPPO_TIPI_POSIZIONEGEOGRAFICA		= 6;
	public static final int							GRUPPO_TIPI_SOTTOTABELLA			= 7;
	public static final int							GRUPPO_TIPI_RIPARTITOREVALORE		= 8;
	public static final int							GRUPPO_TIPI_STATODOCUMENTO			= 9;
	public static final int							GRUPPO_TIPI_ALBERO					= 10;
	public static final int							GRUPPO_TIPI_IMMAGINE				= 11;
	public static final int							GRUPPO_TIPI_FILE					= 12;
	public static final int 						GRUPPO_TIPI_PULSANTE 				= 16;

	public static final int 						PULSANTE_AZIONI_TIPO_NESSUNA        = 0;
	public static final int 						PULSANTE_AZIONI_TIPO_LINK           = 1;
	public static final int 						PULSANTE_AZIONI_TIPO_SCRIPT         = 2;
	public static final int 						PULSANTE_AZIONI_TIPO_ABBINAMENTO    = 3;
	public static final int 						PULSANTE_AZIONI_TIPO_ESPRESSIONE    = 4;
	public static final int 						PULSANTE_AZIONI_TIPO_NUOVA_SCHEDA   = 5;
	public static final int 						PULSANTE_AZIONI_TIPO_APRI_SEZIONE   = 8;

	/**
	 * For each type code listed, maps a name fragment to the type code used for that extra part;
	 * TIPO_POSIZIONE_GEOGRAFICA has three parts, each other listed type has one.
	 */
	public static final Map<Integer, Map<String, Integer>>	CAMPI_COMPOSTI				= new HashMap<Integer, Map<String, Integer>>() {
																								{
																									put(TIPO_SOTTOTABELLA, new HashMap<String, Integer>() {
																										{
																											put("gguid_", TIPO_TESTO);
																										}
																									});
																									put(TIPO_ALBERO, new HashMap<String, Integer>() {
																										{
																											put("gguid_", TIPO_TESTO);
																										}
																									});
																									put(TIPO_STATO_DOCUMENTO, new HashMap<String, Integer>() {
																										{
																											put("dat_", TIPO_TESTO);
																										}
																									});
																									put(TIPO_RIPARTITORE_VALORE, new HashMap<String, Integer>() {
																										{
																											put("dat_", TIPO_TESTO);
																										}
																									});
																									put(TIPO_POSIZIONE_GEOGRAFICA, new HashMap<String, Integer>() {
																										{
																											put("dat_", TIPO_TESTO);
																											put("lat_", TIPO_REAL);
																											put("lng_", TIPO_REAL);
																										}
																									});
																								}
																							};
	/**
	 * Type codes missing here, such as TIPO_ELENCO_UTENTI, TIPO_CUSTOM_TENDINA and TIPO_UNDEFINED,
	 * have no group, so isGruppoTipoCompatibile treats them as incompatible with everything,
	 * themselves included.
	 */
	public static final Map<Integer, Integer>			GRUPPI_TIPI_CAMPO		= new HashMap<Integer, Integer>() {
																						{
																							put(TIPO_TESTO, GRUPPO_TIPI_TESTO);
																							put(TIPO_NOTA, GRUPPO_TIPI_TESTO);
																							put(TIPO_TELEFONO, GRUPPO_TIPI_TESTO);
																							put(TIPO_EMAIL, GRUPPO_TIPI_TESTO);
																							put(TIPO_LINK, GRUPPO_TIPI_TESTO);
																							put(TIPO_TENDINA, GRUPPO_TIPI_TESTO);
																							put(TIPO_TENDINA_CHECK, GRUPPO_TIPI_TESTO);
																							put(TIPO_INTEGER, GRUPPO_TIPI_NUMERO_INTERO);
																							put(TIPO_BIG_INTEGER, GRUPPO_TIPI_NUMERO_INTERO_BIG);
																							put(TIPO_CHECK, GRUPPO_TIPI_NUMERO_INTERO);
																							put(TIPO_REAL, GRUPPO_TIPI_NUMERO);
																							put(TIPO_VALUTA, GRUPPO_TIPI_NUMERO);
																							put(TIPO_PERCENTUALE, GRUPPO_TIPI_NUMERO);
																							put(TIPO_COLORE, GRUPPO_TIPI_NUMERO_INTERO_BIG);
																							put(TIPO_ELENCO_STATI, GRUPPO_TIPI_ELENCOSTATI);
																							put(TIPO_TESTADESCRITTIVA, GRUPPO_TIPI_SEPARATORE);
																							put(TIPO_DATA_CALENDARIO, GRUPPO_TIPI_DATA);
																							put(TIPO_POSIZIONE_GEOGRAFICA, GRUPPO_TIPI_POSIZIONEGEOGRAFICA);
																							put(TIPO_SOTTOTABELLA, GRUPPO_TIPI_SOTTOTABELLA);
																							put(TIPO_RIPARTITORE_VALORE, GRUPPO_TIPI_RIPARTITOREVALORE);
																							put(TIPO_CONTATORE_GLOBALE, GRUPPO_TIPI_TESTO);
																							put(TIPO_STATO_DOCUMENTO, GRUPPO_TIPI_STATODOCUMENTO);
																							put(TIPO_ALBERO, GRUPPO_TIPI_ALBERO);
																							put(TIPO_IMMAGINE, GRUPPO_TIPI_IMMAGINE);
																							put(TIPO_FIRMA, GRUPPO_TIPI_IMMAGINE);
																							put(TIPO_FILE, GRUPPO_TIPI_FILE);
																							put(TIPO_TENDINA_INTEGER, GRUPPO_TIPI_NUMERO);
																							put(TIPO_CUSTOM_BITWISE, GRUPPO_TIPI_NUMERO_INTERO_BIG);
																							put(TIPO_PULSANTE, GRUPPO_TIPI_PULSANTE);
																							put(TIPO_HTML, GRUPPO_TIPI_TESTO);
																						}
																					};


	private String									nomecampo;
	private String									nometabella;
	private String									gguid;
	private String									etichetta;
	private String									etichetta2;
	private String									pannello;
	private int 									indice;
	private int 									indicePannello;
	private boolean									obbligatorio;
	private long 										permessiEditazione;
	private long 										permessiVisualizzazione;
	private long 										permessiEliminazione;
	private boolean									visualizzaColonna;
	private int 										larghezzaColonna;
	private int 										indiceColonna;
	private int 										ind;
	/**
	 * Converted value; never null after construction, because getAppropriateObj replaces null with
	 * a default for the type.
	 */
	private Object 									obj;
	/**
	 * Baseline value that isChanged compares obj against; set at construction and only replaced by
	 * setOriginalObj.
	 */
	private Object 									originalObj;
	private int										tipocampo;
	private JSONObject								jsonParametri;
	private JSONObject								jsonStile;
	/**
	 * When set, overrides jsonStile both in getJsonStile and in the "style" value that
	 * toContentValues writes.
	 */
	private JSONObject                              customJsonStile;
	/**
	 * True when the last value passed to setObj was null, even though obj then holds a default;
	 * isEmpty checks this first.
	 */
	private boolean									nilObj						= true;

	/**
	 * Parsed JSON of the raw value for image, file and signature types; null for every other type.
	 */
	private JSONObject								unpackedJsonField			= null;

	private Owner									owner;

	/**
	 * Free-form per-field data; the getter hands out the live map, so callers' changes are kept.
	 */
	private Map<String, Object>						userInfo					= new HashMap<String, Object>();

	/**
	 * The action tip is changed only through setActionTip, which also notifies observers.
	 */
	public String 									getActionTipLabel() {
		return this.actionTipLabel;
	}

	public Integer									getActionTipIcon() {
		return this.actionTipIcon;
	}

	public Integer									getActionTipIconColor() {
		return this.actionTipIconColor;
	}

	public OnClickListener							getActionTipOnClick() {
		return this.actionTipOnClick;
	}

	private String 									gguidRecord;
	private int										positionInGrid				= 0;

	// Queste informazioni servono per collegare l'interfaccia all'oggetto
	private String									actionTipLabel				= null;
	private Integer									actionTipIcon				= null;
	private Integer									actionTipIconColor			= null;
	private OnClickListener							actionTipOnClick			= null;
	private List<ObjObserver>						objObservers				= new ArrayList<ObjObserver>();


	/**
	 * tipocampo is assigned before setObj because the conversion depends on it, and owner is
	 * assigned after it, so building a field never calls didChangeObject.
	 */
	public SynconeCampo(String nometabella, String nomecampo, int tipocampo, Object obj, Owner owner, String gguidRecord) {
		this.nometabella = nometabella;
		this.nomecampo = nomecampo;
		this.tipocampo = tipocampo;
		this.visualizzaColonna = false;
		this.larghezzaColonna = GridPreferences.COLS_WIDTH_DEFAULT;
		this.indiceColonna = 0;
		this.gguidRecord = gguidRecord;

		setObj(obj);
		setOriginalObj(obj);

		this.owner = owner;

		// Runs after the value is stored; observers are still empty here, so no notification goes
		// out.
		setActionTipDefault();
	}

	public SynconeCampo(String nomecampo, int tipocampo, Object obj, Owner owner, String gguidRecord) {
		this(null, nomecampo, tipocampo, obj, owner, gguidRecord);
	}

	/**
	 * Boxed getters are unboxed into primitive fields, so a key missing from vc for any int, long
	 * or boolean field throws a NullPointerException. Unparseable "param" or "style" text leaves
	 * that JSON null.
	 */
	public SynconeCampo(ContentValues vc, Object obj, Owner owner, String gguidRecord) {
		this(vc.getAsString("fieldname"), vc.getAsInteger("fieldtype"), obj, owner, gguidRecord);
		this.nometabella = vc.getAsString("tablename");
		this.gguid = vc.getAsString("gguid");
		this.etichetta = vc.getAsString("fieldlabel");
		this.etichetta2 = vc.getAsString("fieldlabel2");
		this.pannello = vc.getAsString("panel");
		this.indice = vc.getAsInteger("columnindex");
		this.indicePannello = vc.getAsInteger("panelindex");
		this.obbligatorio = vc.getAsBoolean("obligatory");
		this.ind = vc.getAsInteger("ind");
		this.permessiEditazione = vc.getAsLong("editable");
		this.permessiVisualizzazione = vc.getAsLong("displayable");
		this.permessiEliminazione = vc.getAsLong("eliminable");
		this.visualizzaColonna = vc.getAsBoolean("viewcolumn");
		this.larghezzaColonna = vc.getAsInteger("columnwidth");
		this.indiceColonna = vc.getAsInteger("columnindex");

		setJsonParametri(vc.getAsString("param"));
		setJsonStile(vc.getAsString("style"));
	}

	/**
	 * The JSON objects are copied through a string round trip, so the copy and altroCampo do not
	 * share mutable JSONObject instances. customJsonStile and userInfo are not copied, and the
	 * action tip is rebuilt from the type by the chained constructor.
	 */
	public SynconeCampo(SynconeCampo altroCampo, Object obj, Owner owner, String gguidRecord) {
		this(altroCampo.getNomeCampo(), altroCampo.getTipoCampo(), obj, owner, gguidRecord);
		this.nometabella = altroCampo.nometabella;
		this.gguid = altroCampo.gguid;
		this.etichetta = altroCampo.etichetta;
		this.etichetta2 = altroCampo.etichetta2;
		this.pannello = altroCampo.pannello;
		this.indice = altroCampo.indice;
		this.indicePannello = altroCampo.indicePannello;
		this.obbligatorio = altroCampo.obbligatorio;
		this.ind = altroCampo.ind;
		this.permessiEditazione = altroCampo.permessiEditazione;
		this.permessiVisualizzazione = altroCampo.permessiVisualizzazione;
		this.permessiEliminazione = altroCampo.permessiEliminazione;
		this.visualizzaColonna = altroCampo.visualizzaColonna;
		this.larghezzaColonna = altroCampo.larghezzaColonna;
		this.indiceColonna = altroCampo.indiceColonna;

		setJsonParametri(altroCampo.jsonParametri == null ? null : altroCampo.jsonParametri.toString());
		setJsonStile(altroCampo.jsonStile == null ? null : altroCampo.jsonStile.toString());
	}

	/**
	 * Null JSON is written as "{}" through the OrEmpty getters, and style prefers customJsonStile;
	 * the value and originalObj are not included.
	 */
	public ContentValues toContentValues() {
		ContentValues vc = new ContentValues();
		vc.put("fieldname", nomecampo);
		vc.put("fieldtype", tipocampo);
		vc.put("tablename", nometabella);
		vc.put("gguid", gguid);
		vc.put("fieldlabel", etichetta);
		vc.put("fieldlabel2", etichetta2);
		vc.put("panel", pannello);
		vc.put("columnindex", indice);
		vc.put("panelindex", indicePannello);
		vc.put("obligatory", obbligatorio);
		vc.put("ind", ind);
		vc.put("editable", permessiEditazione);
		vc.put("displayable", permessiVisualizzazione);
		vc.put("eliminable", permessiEliminazione);
		vc.put("viewcolumn", visualizzaColonna);
		vc.put("columnwidth", larghezzaColonna);
		vc.put("columnindex", indiceColonna);
		vc.put("param", getJsonParametriOrEmpty().toString());
		vc.put("style", getJsonStileOrEmpty().toString());

		return vc;
	}

	/**
	 * Only the code changes; obj, unpackedJsonField and the action tip keep what the old type
	 * produced until setObj or setActionTipDefault runs again.
	 */
	public void setTipoCampo(int tipocampo) {
		this.tipocampo = tipocampo;
	}

	public void setNomeTabella(String nometabella) {
		this.nometabella = nometabella;
	}

	public void setGguid(String gguid) {
		this.gguid = gguid;
	}

	public void setIndice(int indice) {
		this.indice = indice;
	}

	public void setIndiceColonna(int indiceColonna) {
		this.indiceColonna = indiceColonna;
	}

	public void setEtichetta(String etichetta) {
		this.etichetta = etichetta;
	}

	public void setEtichettaColonna(String etichetta2) {
		this.etichetta2 = etichetta2;
	}

	public void setPannello(String pannello) {
		this.pannello = pannello;
	}

	public void setIndicePannello(int indicePannello) {
		this.indicePannello = indicePannello;
	}

	public void setObbligatorio(boolean obbligatorio) {
		this.obbligatorio = obbligatorio;
	}

	public void setPermessiEditazione(long permessiEditazione) {
		this.permessiEditazione = permessiEditazione;
	}

	public void setPermessiVisualizzazione(long permessiVisualizzazione) {
		this.permessiVisualizzazione = permessiVisualizzazione;
	}

	public void setPermessiEliminazione(long permessiEliminazione) {
		this.permessiEliminazione = permessiEliminazione;
	}

	public void setVisualizzaColonna(boolean visualizzaColonna) {
		this.visualizzaColonna = visualizzaColonna;
	}

	public Owner getOwner() {
		return this.owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public void setJsonParametri(JSONObject jsonParametri) {
		this.jsonParametri = jsonParametri;
	}

	/**
	 * Any exception while parsing leaves jsonParametri null rather than propagating.
	 */
	public void setJsonParametri(String stringJson) {
		try {
			this.jsonParametri = new JSONObject(stringJson);
		} catch (Exception ex) {
			this.jsonParametri = null;
		}
	}

	public void setJsonStile(JSONObject jsonStile) {
		this.jsonStile = jsonStile;
	}

	/**
	 * Same as setJsonParametri: a parse failure leaves jsonStile null.
	 */
	public void setJsonStile(String stringJson) {
		try {
			this.jsonStile = new JSONObject(stringJson);
		} catch (Exception ex) {
			this.jsonStile = null;
		}
	}

	public void setCustomJsonStile(JSONObject customJsonStile) {
		this.customJsonStile = customJsonStile;
	}

	public JSONObject getJsonParametri() {
		return jsonParametri;
	}

	/**
	 * The empty object returned for null is new on each call and is not stored, so writes to it
	 * are lost.
	 */
	public JSONObject getJsonParametriOrEmpty() {
		return jsonParametri == null ? new JSONObject() : jsonParametri;
	}

	public JSONObject getJsonStile() {
		return customJsonStile != null ? customJsonStile : jsonStile;
	}

	public JSONObject getJsonStileOrEmpty() {
		JSONObject jStile = getJsonStile();

		return jStile == null ? new JSONObject() : jStile;
	}

	public String getNomeCampo() {
		return nomecampo;
	}

	public String getNomeTabella() {
		return nometabella;
	}

	public String getGguid() {
		return gguid;
	}

    public String getGguidRecord() {
        return gguidRecord;
    }

    public int getTipoCampo() {
		return tipocampo;
	}

	public int getIndice() {
		return indice;
	}

	public Map<String, Object> getUserInfo() {
		return userInfo;
	}

	/**
	 * Missing keys and null values both give null; any other object is rendered with toString.
	 */
	public String getUserInfoValueAsString(String key) {
		Object value = userInfo.get(key);

		return value != null ? value.toString() : null;
	}

	/**
	 * Only a stored Boolean is used; a missing key or a value of another class, for example the
	 * String "true", gives defaultValue.
	 */
	public boolean getUserInfoValueAsBoolean(String key, boolean defaultValue) {
		Object value = userInfo.get(key);

		return (value instanceof Boolean) ? (Boolean) value : defaultValue;
	}

	/**
	 * Fields change and observers fire only when label, icon or colour differ; a call that differs
	 * only in the listener leaves the previous onClick in place.
	 */
	public void setActionTip(String label, Integer iconResId, Integer colorResId, OnClickListener onClick) {
		if (!StringUtils.equals(actionTipLabel, label) || !ObjectUtils.equals(actionTipIcon, iconResId) || !ObjectUtils.equals(actionTipIconColor, colorResId)) {
			actionTipLabel = label;
			actionTipIcon = iconResId;
			actionTipIconColor = colorResId;
			actionTipOnClick = onClick;

			for (ObjObserver observer : objObservers) {
				observer.objChanged();
			}
		}
	}

	/**
	 * Types with no case here have their tip cleared through removeActionTip. Only the email, link
	 * and phone tips carry a click handler; the others supply just an icon and a colour.
	 */
	public void setActionTipDefault() {
		switch (tipocampo) {
			case TIPO_IMMAGINE: {
				setActionTip(null, R.drawable.campo_icona_cerca, Color.parseColor("#C82264"), null);
				break;
			}
			case TIPO_TENDINA: {
				setActionTip(null, R.drawable.campo_icona_puntini, Color.parseColor("#019CDF"), null);
				break;
			}
			case TIPO_CUSTOM_BITWISE:
			case TIPO_CUSTOM_TENDINA:
			case TIPO_TENDINA_INTEGER:
			case TIPO_RIPARTITORE_VALORE: {
				setActionTip(null, R.drawable.campo_icona_puntini, Color.parseColor("#019CDF"), null);
				break;
			}
			case TIPO_TENDINA_CHECK: {
				setActionTip(null, R.drawable.campo_icona_puntini, Color.parseColor("#019CDF"), null);
				break;
			}
			case TIPO_ELENCO_STATI: {
				setActionTip(null, R.drawable.campo_icona_puntini, Color.parseColor("#019CDF"), null);
				break;
			}
			case TIPO_ELENCO_UTENTI: {
				setActionTip(null, R.drawable.ic_people_white_12dp, Color.parseColor("#019CDF"), null);
				break;
			}
			case TIPO_SOTTOTABELLA: {
				setActionTip(null, R.drawable.campo_icona_puntini, Color.parseColor("#019CDF"), null);
				break;
			}
			case TIPO_ALBERO: {
				setActionTip(null, R.drawable.campo_icona_albero, Color.parseColor("#00B484"), null);
				break;
			}
			case TIPO_STATO_DOCUMENTO: {
				setActionTip(null, R.drawable.campo_icona_stato_doc, Color.parseColor("#4C7A9E"), null);
				break;
			}
			case TIPO_COLORE: {
				setActionTip(null, R.drawable.campo_icona_colore, Color.parseColor("#973999"), null);
				break;
			}
			case TIPO_DATA_CALENDARIO: {
				setActionTip(null, R.drawable.campo_icona_calendario, Color.parseColor("#EE5D96"), null);
				break;
			}
			case TIPO_POSIZIONE_GEOGRAFICA: {
				setActionTip(null, R.drawable.campo_icona_pos_geo, Color.parseColor("#83B343"), null);
				break;
			}
			case TIPO_EMAIL: {
				setActionTip(null, R.drawable.campo_icona_mail, Color.parseColor("#41ACC2"), new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the value at click time, so edits made after the tip was built are
						// used; an empty value does nothing.
						if (!isEmpty()) {
							try {
								Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
								emailIntent.setData(Uri.parse("mailto:"));
								emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getObj().toString().trim() });
								// Exceptions, for example when no activity can handle the chooser,
								// are swallowed, so the tap has no effect.
								v.getContext().startActivity(Intent.createChooser(emailIntent, null));
							} catch (Exception ex) {
							}
						}
					}
				});
				break;
			}
			case TIPO_LINK: {
				setActionTip(null, R.drawable.campo_icona_link, Color.parseColor("#FF3511"), new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isEmpty()) {
							try {
								String value = getObj().toString().trim();

								Matcher urlMatcher = Pattern.compile("^(http|https|ftp|files)://", Pattern.CASE_INSENSITIVE).matcher(value);
								if (urlMatcher.find()) {
									value = urlMatcher.group().toLowerCase() + value.substring(urlMatcher.end());
								} else {
									// Fallback... impostiamo il protocollo 'http://'
									value = "http://" + value;
								}

								Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
								v.getContext().startActivity(intentLink);
							} catch (Exception ex) {
							}
						}
					}
				});
				break;
			}
			case TIPO_TELEFONO: {
				setActionTip(null, R.drawable.campo_icona_telefono, Color.parseColor("#F8A50A"), new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isEmpty()) {
							try {
								Intent dialIntent = new Intent(Intent.ACTION_DIAL);
								// The trimmed text is appended to "tel:" as it is, without any
								// formatting.
								dialIntent.setData(Uri.parse("tel:" + getObj().toString().trim()));
								// only start the activity if there exists an application for it
								if (dialIntent.resolveActivity(v.getContext().getPackageManager()) != null)
									v.getContext().startActivity(dialIntent);
							} catch (Exception ex) {
							}
						}
					}
				});
				break;
			}
			default:
				removeActionTip();
		}
	}

	/**
	 * A zero icon id counts as no icon, so a tip needs a label or a non-zero icon.
	 */
	public boolean hasActionTip() {
		return actionTipLabel != null || (actionTipIcon != null && actionTipIcon != 0);
	}

	/**
	 * Clearing the tip goes through setActionTip, so observers are notified only when a tip was
	 * there before.
	 */
	public void removeActionTip() {
		setActionTip(null, null, null, null);
	}

	public int getIndicePannello() {
		return indicePannello;
	}

	public boolean isObbligatorio() {
		return obbligatorio;
	}

	public int getInd() {
		return ind;
	}

	public long getPermessiEditazione() {
		return permessiEditazione;
	}

	public long getPermessiVisualizzazione() {
		return permessiVisualizzazione;
	}

	public long getPermessiEliminazione() {
		return permessiEliminazione;
	}

	public boolean getVisualizzaColonna() {
		return visualizzaColonna;
	}

	public int getLarghezzaColonna() {
		return larghezzaColonna;
	}

	public int getIndiceColonna() {
		return this.indiceColonna;
	}

	public String getEtichetta() {
		// Blank means null, empty or whitespace only; in that case the field name is shown
		// instead.
		return StringUtils.defaultIfBlank(etichetta, nomecampo);
	}

	/**
	 * Falls back through getEtichetta, so a field with blank etichetta and etichetta2 shows
	 * nomecampo.
	 */
	public String getEtichettaColonna() {
		return StringUtils.defaultIfBlank(etichetta2, this.getEtichetta());
	}

	public String getPannello() {
		return pannello;
	}

	public void setLarghezzaColonna(int w) {
		this.larghezzaColonna = w;
	}

	public Object getObj() {
		return obj;
	}

	public Object getOriginalObj() {
		return originalObj;
	}

	public void setObj(Object obj) {
		// Recorded before conversion, because getAppropriateObj turns null into a non-null default
		// and the null would otherwise be lost.
		this.nilObj = obj == null;

		Object oldObj = this.obj;
		this.obj = getAppropriateObj(obj);
		// Unpacks the raw argument, not the converted value.
		this.unpackedJsonField = unpackObj(obj);

		// Observers run before the owner; the owner gets the value as it was before this call,
		// already converted.
		for (ObjObserver objObserver : objObservers) {
			objObserver.objChanged();
		}

		if (owner != null)
			owner.didChangeObject(this, oldObj);
	}

	/**
	 * Converted with the same rules as setObj but sends no notification and leaves nilObj and
	 * unpackedJsonField unchanged.
	 */
	public void setOriginalObj(Object obj) {
		this.originalObj = getAppropriateObj(obj);
	}

	public JSONObject getUnpackedJsonField() {
		return unpackedJsonField;
	}

	public boolean isChanged() {
		// Uses equals, so the class matters: both sides go through getAppropriateObj, which for
		// the same tipocampo gives the same class, e.g. Long 5 against Long 5 is unchanged.
		return !this.obj.equals(this.originalObj);
	}

	/**
	 * Rules in order: a null set value is empty; packed types are empty when the JSON has no keys;
	 * a date is empty at 0; other numeric types are never empty; the rest are empty when their
	 * text is blank. TIPO_COLORE falls to the text rule, so its default "-1" is not empty.
	 */
	public boolean isEmpty() {
		if (this.nilObj) {
			return true;
		} else if (tipocampo == TIPO_FILE || tipocampo == TIPO_IMMAGINE || tipocampo == TIPO_FIRMA) {
			return unpackedJsonField == null || unpackedJsonField.length() == 0;
		} else if (tipocampo == TIPO_DATA_CALENDARIO) {
			return objToLong(obj) == 0;
		} else if (isNumber(tipocampo)) {
			return false;
		} else {
			return StringUtils.isBlank(obj.toString());
		}
	}

	/**
	 * Types without an editor always pass. For displayed numbers, 0 also fails: TIPO_INTEGER with
	 * 0 fails, while TIPO_CHECK with 0 passes, because isNumberDisplayed leaves out TIPO_CHECK.
	 */
	public boolean passMandatory() {
		if (this.supportsEditor()) {
			if (isEmpty()) {
				return false;
			} else if (isNumberDisplayed(tipocampo) && SynconeCampo.objToDouble(obj) == 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Notified from setObj and from setActionTip when the tip actually changes.
	 */
	protected interface ObjObserver {
		void objChanged();
	}

	protected void addObjObserver(ObjObserver observer) {
		objObservers.add(observer);
	}

	protected void removeObjObserver(ObjObserver observer) {
		objObservers.remove(observer);
	}

	/**
	 * Only undefined, header and button types lack an editor; passMandatory lets these pass
	 * unchecked.
	 */
	public boolean supportsEditor() {
		return tipocampo != TIPO_UNDEFINED && tipocampo != TIPO_TESTADESCRITTIVA && tipocampo != TIPO_PULSANTE;
	}

	public boolean supportActions() {
		switch (tipocampo) {
			case TIPO_IMMAGINE:
			case TIPO_FILE:
			case TIPO_EMAIL:
			case TIPO_POSIZIONE_GEOGRAFICA:
			case TIPO_LINK:
			case TIPO_TELEFONO:
				return true;
		}

		return false;
	}

	public boolean isPacked() {
		return tipocampo == TIPO_IMMAGINE || tipocampo == TIPO_FILE || tipocampo == TIPO_FIRMA;
	}

	/**
	 * Non-packed types give null. For packed types, a null value or text that is not a JSON object
	 * gives an empty object, so unpackedJsonField is never null for them.
	 */
	private JSONObject unpackObj(Object obj) {
		JSONObject jsonObject = null;

		try {
			if (!isPacked())
				return null;
			else if (obj == null)
				jsonObject = new JSONObject();
			else
				jsonObject = new JSONObject(obj.toString());
		} catch (JSONException ignored) {
			jsonObject = new JSONObject();
		}

		return jsonObject;
	}

	private String packJsonObject(JSONObject json) {
		// Null and key-less objects both give "", so an empty packed value is stored as empty text
		// rather than "{}".
		return json != null ? (json.length() != 0 ? json.toString() : "") : "";
	}

	/**
	 * Fixes the Java class stored for each type: Double for real types, Long for integer types,
	 * dates and checks, and String otherwise. Examples: TIPO_CHECK with "3" gives 1L; a date of -5
	 * gives 0L; TIPO_COLORE with null gives "-1".
	 */
	private Object getAppropriateObj(Object obj) {
		switch (tipocampo) {
			case TIPO_VALUTA:
			case TIPO_REAL:
			case TIPO_PERCENTUALE: {
				return objToDouble(obj);
			}
			case TIPO_BIG_INTEGER: {
				return objToLong(obj);
			}

			case TIPO_CHECK: {
				return objToLong(obj) != 0 ? 1L : 0L;
			}

			case TIPO_INTEGER:
			case TIPO_CUSTOM_BITWISE:
			case TIPO_TENDINA_INTEGER: {
				return objToLong(obj);
			}

			case TIPO_DATA_CALENDARIO: {
				long dateValue = objToLong(obj);

				return dateValue > 0 ? dateValue : defaultValueForTipoCampo(tipocampo);
			}

			default: {
				return (obj == null) ? defaultValueForTipoCampo(tipocampo) : obj.toString();
			}
		}
	}

	public Object defaultValue() {
		return defaultValueForTipoCampo(tipocampo);
	}

	public int getObjColore() {
		// TIPO_COLORE values are kept as strings, so they are parsed here: "16711680" gives
		// 16711680, while an empty field or any other type gives -1 from the default.
		return (int) objToLong((tipocampo == TIPO_COLORE) && !isEmpty() ? obj : defaultValueForTipoCampo(TIPO_COLORE));
	}

	@Override
	public int compareTo(SynconeCampo another) {
		// Orders by ind ascending using comparisons only, with no subtraction, so large values of
		// opposite sign still order correctly.
		return this.ind < another.ind ? -1 : (this.ind == another.ind ? 0 : 1);
	}

	@Override
	public String toString() {
		return nometabella + "." + nomecampo + " = " + obj;
	}

	/**
	 * Example: TIPO_TESTO and TIPO_EMAIL both map to GRUPPO_TIPI_TESTO, so they are compatible;
	 * TIPO_INTEGER and TIPO_REAL map to different groups, so they are not.
	 */
	public static boolean isGruppoTipoCompatibile(int tipoCampo1, int tipoCampo2) {
		Integer gruppoTipoCampo1 = SynconeCampo.GRUPPI_TIPI_CAMPO.get(tipoCampo1);
		Integer gruppoTipoCampo2 = SynconeCampo.GRUPPI_TIPI_CAMPO.get(tipoCampo2);

		return gruppoTipoCampo1 != null && gruppoTipoCampo2 != null && gruppoTipoCampo1.equals(gruppoTipoCampo2);
	}

	/**
	 * Never returns null. The date case comes before the numeric checks, so it gives Long 0, the
	 * same as the integer branch would. Real types give Double 0.0, other numbers give Long 0, and
	 * everything else gives "".
	 */
	public static Object defaultValueForTipoCampo(int tipocampo) {
		switch (tipocampo) {
			case TIPO_COLORE: {
				// Questo valore definisce il fatto che non ho scelto ancora nessun colore
				return String.valueOf(-1);
			}
			case TIPO_DATA_CALENDARIO: {
				return Long.valueOf(0);
			}
			default: {
				if (isRealNumber(tipocampo)) {
					return Double.valueOf(0);
				} else if (isNumber(tipocampo)) {
					return Long.valueOf(0);
				} else {
					return "";
				}
			}
		}
	}

	/**
	 * Numeric types, dates included, get an INTEGER column unless they are real; every other type
	 * is stored as TEXT. Each column is NOT NULL, with a default that matches
	 * defaultValueForTipoCampo except for colour.
	 */
	protected static String getDatabaseDDL(int tipocampo) {
		if (!isNumber(tipocampo)) {
			return "TEXT NOT NULL DEFAULT ''";
		} else {
			if (isRealNumber(tipocampo)) {
				return "REAL NOT NULL DEFAULT 0.0";
			} else {
				return "INTEGER NOT NULL DEFAULT 0";
			}
		}
	}

	/**
	 * The regex drops everything from the first '.' or ',' that has something after it: "12.75"
	 * gives 12 and "1,5" gives 1. "12." keeps its dot and fails to parse, so it gives 0, as do
	 * null, unparseable text and other classes.
	 */
	public static long objToLong(Object obj) {
		long result = 0;

		if (obj instanceof Number) {
			result = ((Number) obj).longValue();
		} else if (obj instanceof Boolean) {
			result = ((Boolean) obj) ? 1 : 0;
		} else if (obj instanceof String) {
			try {
				result = Long.valueOf(((String) obj).replaceAll("[.,].+$", ""));
			} catch (NumberFormatException ignored) {
				result = 0;
			}
		}

		return result;
	}

	/**
	 * NaN, whether from a Number or from the text "NaN", becomes 0. Text that does not parse, such
	 * as "12,5", and null also give 0, while "Infinity" is kept.
	 */
	public static double objToDouble(Object obj) {
		double result = 0;

		if (obj instanceof Number) {
			result = ((Number) obj).doubleValue();

			if (Double.isNaN(result))
				result = 0;
		}

		if (obj instanceof String) {
			try {
				Double d = Double.valueOf((String) obj);

				if (Double.isNaN(d))
					result = 0;
				else
					result = d.doubleValue();
			} catch (NumberFormatException ignored) {
			}
		}

		return result;
	}

	public static boolean isFileOrImage(int tc) {
		return tc == TIPO_IMMAGINE || tc == TIPO_FILE || tc == TIPO_FIRMA;
	}

	public static boolean isImage(int tc) {
		return tc == TIPO_IMMAGINE || tc == TIPO_FIRMA;
	}

	/**
	 * Dates, checks and integer drop-downs count as numbers here, which affects isEmpty, the
	 * default value and the column definition.
	 */
	public static boolean isNumber(int tc) {
		return tc == TIPO_PERCENTUALE || tc == TIPO_CHECK || tc == TIPO_VALUTA || tc == TIPO_INTEGER || tc == TIPO_REAL || tc == TIPO_BIG_INTEGER ||
				tc == TIPO_DATA_CALENDARIO || tc == TIPO_TENDINA_INTEGER || tc == TIPO_CUSTOM_BITWISE;
	}

	/**
	 * Narrower than isNumber: checks, dates and the integer and bitwise drop-downs are left out,
	 * so a zero in them is allowed by passMandatory.
	 */
	public static boolean isNumberDisplayed(int tc) {
		return tc == TIPO_PERCENTUALE || tc == TIPO_VALUTA || tc == TIPO_BIG_INTEGER || tc == TIPO_INTEGER || tc == TIPO_REAL;
	}

	public static boolean isRealNumber(int tc) {
		return tc == TIPO_PERCENTUALE || tc == TIPO_VALUTA || tc == TIPO_REAL;
	}

	/**
	 * Only the calendar date type is matched.
	 */
	public static boolean isTID(int tc) {
		return tc == TIPO_DATA_CALENDARIO;
	}
}
