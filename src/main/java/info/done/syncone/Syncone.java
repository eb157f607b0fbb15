package info.done.syncone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.User;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.purchase.PurchaseUnlock;
import info.done.nios4.utils.locale.LocaleUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Synconé.
 *
 * Class:
 * <database name>.sqlite files
 *
 * Statics:
 * SYNC_TIMEOUT_MS
 * [table and field lists]
 *
 * Workflow:
 * get() -> openDatabase() -> [usage] -> closeDatabase()
 *
 * @see SynconeUtils Various UUID and TID related utilities
 * @see SynconeEncryptionUtils Various encryption and decryption utilities
 * @see SynconePackageUtils Allows to load data packages
 * @see SynconeEventsAction Triggers a specific action after certain events (i.e. launch an intent)
 * @see SynconeEvents
 * @see Database
 * @see DatabaseManager
 * @see SynconeFileManager
 * @see SynconeZipFile
 */
public class Syncone {

	// KEYS IN COMMON TO TABLES AND FIELDS
	public static final String 	KEY_GGUID 			= "gguid";
	/**
	 * Row version stamp that every apply path compares: dbUpdateTables and dbUpdateFields replace
	 * a stored row only when its tid is strictly lower, while dbUpdateRecords also replaces it
	 * when the tids are equal.
	 */
	public static final String 	KEY_TID 			= "tid";
	public static final String 	KEY_ELI 			= "eli";
	public static final String 	KEY_ARC 			= "arc";
	/**
	 * Name of the user who last wrote the row; updateRecords, killRecords, updateFields and the
	 * package loader stamp it from getUserInfo.
	 */
	public static final String 	KEY_UT	 			= "ut";
	/**
	 * Sort index: recordsOfTable orders by it when no other order is given, and createField places
	 * a new field one past the highest value for its table.
	 */
	public static final String 	KEY_IND 			= "ind";
	/**
	 * Column DDL shared by the system tables that carry the full stamp set and by every data table
	 * that dbUpdateTables creates; gguid is the primary key and every column is NOT NULL with a
	 * default, so an insert that omits a column still succeeds.
	 */
	private static final String 	OVERALL_REQUIRED_BLOCK = KEY_GGUID+" TEXT NOT NULL DEFAULT '' PRIMARY KEY"
												+", "+KEY_TID+" INTEGER NOT NULL DEFAULT 0"
												+","+KEY_ELI+" INTEGER NOT NULL DEFAULT 0"
												+","+KEY_ARC+" INTEGER NOT NULL DEFAULT 0"
												+","+KEY_UT+" TEXT NOT NULL DEFAULT ''"
												+","+KEY_IND+" INTEGER NOT NULL DEFAULT 0";

	/**
	 * Same six column names as OVERALL_REQUIRED_BLOCK, in the same order; the insert paths copy
	 * exactly these keys from incoming JSON, and dbUpdateRecords patches them into cvalues, so
	 * this array and the block must stay in step.
	 */
	public static final String[] OVERALL_REQUIRED_KEYS = {
															KEY_GGUID,
															KEY_TID,
															KEY_ELI,
															KEY_ARC,
															KEY_UT,
															KEY_IND };

	// KEYS FOR TABLES
	public static final String KEY_GGUIDP 		= "gguidp";
	public static final String KEY_EXP 		= "exp";
	/**
	 * Filled by updateRecords with the current user id when blank, and copied by syncRemote from a
	 * queued command's cvalues onto the outgoing sync box row.
	 */
	public static final String KEY_UTA 		= "uta";
	public static final String KEY_TAP 		= "tap";
	public static final String KEY_DSP 		= "dsp";
	public static final String KEY_DSC 		= "dsc";
	public static final String KEY_DSQ1 		= "dsq1";
	public static final String KEY_DSQ2 		= "dsq2";
	/**
	 * Creator name and creation tid: updateRecords sets them only when blank or zero, so the first
	 * writer survives later edits, while loadPackageSetRequiredToObjects overwrites both with the
	 * package stamp.
	 */
	public static final String KEY_UTC 		= "utc";
	public static final String KEY_TIDC 		= "tidc";
	/**
	 * Extra columns appended after OVERALL_REQUIRED_BLOCK to each data table that dbUpdateTables
	 * creates; system tables do not get them.
	 */
	private static final String  TABLES_REQUIRED_BLOCK  = KEY_GGUIDP 	+" TEXT NOT NULL DEFAULT ''"
												+", "+KEY_EXP 	+" TEXT NOT NULL DEFAULT ''"
												+","+KEY_UTA 	+" TEXT NOT NULL DEFAULT ''"
												+", "+KEY_TAP 	+" TEXT NOT NULL DEFAULT ''"
												+", "+KEY_DSP 	+" TEXT NOT NULL DEFAULT ''"
												+", "+KEY_DSC 	+" TEXT NOT NULL DEFAULT ''"
												+", "+KEY_DSQ1+" REAL NOT NULL DEFAULT 0.0"
												+", "+KEY_DSQ2+" REAL NOT NULL DEFAULT 0.0"
												+", "+KEY_UTC+" TEXT NOT NULL DEFAULT ''"
												+", "+KEY_TIDC+" INTEGER NOT NULL DEFAULT 0";

	/**
	 * Lists the ten column names declared in TABLES_REQUIRED_BLOCK, in the same order.
	 */
	public static final String[] TABLES_REQUIRED_KEYS = {
															KEY_GGUIDP,
															KEY_EXP, KEY_UTA, KEY_TAP, KEY_DSP, KEY_DSC, KEY_DSQ1, KEY_DSQ2, KEY_UTC, KEY_TIDC
														};

	// KEYS FOR FIELDS
	public static final String KEY_VISUALIZZABILE = "displayable";
	public static final String KEY_ELIMINABILE 				= "eliminable";
	public static final String KEY_EDITABILE = "editable";
	/**
	 * Three integer flags added to so_tables and so_fields; buildTableJSON and buildFieldJSON set
	 * all three to 1, and updateDatabase sets them to 0 for the notificationsystem field.
	 */
	private static final String FIELDS_PERMISSION_BLOCK = KEY_VISUALIZZABILE+" INTEGER NOT NULL DEFAULT 0"
													+","+KEY_ELIMINABILE+" INTEGER NOT NULL DEFAULT 0"
													+","+KEY_EDITABILE+" INTEGER NOT NULL DEFAULT 0";

	/**
	 * Names of the permission columns that dbUpdateTables and dbUpdateFields copy from incoming
	 * JSON into the registry rows.
	 */
	public static final String[] FIELDS_PERMISSION_KEYS = {
																KEY_VISUALIZZABILE,
																KEY_ELIMINABILE,
																KEY_EDITABILE
															};

	// SO_TABLES
	public static final String KEY_SO_TABLES_NOMETABELLA 				= "tablename";
	/**
	 * buildTableJSON sets syncyes to DEFAULT_MAX_BITMASK and syncsel to 0 for the tables it
	 * registers.
	 */
	public static final String KEY_SO_TABLES_SCARICA_SI 				= "syncyes";
	public static final String KEY_SO_TABLES_SCARICA_SEL 				= "syncsel";
	public static final String KEY_SO_TABLES_SCARICA_NO 				= "syncno";
	public static final String KEY_SO_TABLES_PARAMETRI 					= "param";
	public static final String KEY_SO_TABLES_ETICHETTA 					= "tablelabel";
	public static final String KEY_SO_TABLES_ET_NUOVO 					= "newlabel";
	public static final String KEY_SO_TABLES_ESPRESSIONI 				= "expressions";
	public static final String KEY_SO_TABLES_LGROUP 					= "lgroup";
	// SO_FIELDS
	public static final String KEY_SO_FIELDS_NOMETABELLA 				= "tablename";
	public static final String KEY_SO_FIELDS_NOMECAMPO 					= "fieldname";
	public static final String KEY_SO_FIELDS_ETICHETTACAMPO 			= "fieldlabel";
	/**
	 * Numeric type code: dbUpdateFields creates no column for codes 11 and 33, adds sub-columns
	 * for codes found in SynconeCampo.CAMPI_COMPOSTI, and fills currency settings for code 5.
	 */
	public static final String KEY_SO_FIELDS_TIPOCAMPO 					= "fieldtype";
	public static final String KEY_SO_FIELDS_VISUALIZZACOLONNA 			= "viewcolumn";
	public static final String KEY_SO_FIELDS_LARGHEZZACOLONNA 			= "columnwidth";
	public static final String KEY_SO_FIELDS_OBBLIGATORIO 				= "obligatory";
	/**
	 * JSON text; for type 5 it holds CU1 with the locale string and CU2 with the currency code,
	 * set when a template loads and filled in by dbUpdateFields when blank.
	 */
	public static final String KEY_SO_FIELDS_PARAMETRI 					= "param";
	public static final String KEY_SO_FIELDS_DIBASE 					= "ofsystem";
	public static final String KEY_SO_FIELDS_ESPRESSIONE 				= "expression";
	public static final String KEY_SO_FIELDS_STILE 						= "style";
	public static final String KEY_SO_FIELDS_PANNELLO 					= "panel";
	public static final String KEY_SO_FIELDS_INDICEPANNELLO 			= "panelindex";
	public static final String KEY_SO_FIELDS_ETICHETTACAMPO2 			= "fieldlabel2";
	public static final String KEY_SO_FIELDS_INDICECOLONNA 				= "columnindex";
	// SO_NOTIFICATIONS
	public static final String KEY_SO_NOTIFICATIONS_FIELDDATE 			= "fielddate";
	public static final String KEY_SO_NOTIFICATIONS_NOTICEDATE 			= "noticedate";
	public static final String KEY_SO_NOTIFICATIONS_NOTIFICATIONTITLE 	= "notificationtitle";
	public static final String KEY_SO_NOTIFICATIONS_NOTIFICATIONDESCRIPTION = "notificationdescription";
	public static final String KEY_SO_NOTIFICATIONS_READ 				= "read";
	public static final String KEY_SO_NOTIFICATIONS_TTITLE 				= "ttitle";
	public static final String KEY_SO_NOTIFICATIONS_TDESCRIPTION 		= "tdescription";
	public static final String KEY_SO_NOTIFICATIONS_NOTIFICATIONTYPE 	= "notificationtype";
	public static final String KEY_SO_NOTIFICATIONS_REMINDERTYPE 		= "remindertype";
	public static final String KEY_SO_NOTIFICATIONS_NOTIFICATIONSYSTEM 	= "notificationsystem";
	public static final String KEY_SO_NOTIFICATIONS_DATEB 				= "dateb";
	public static final String KEY_SO_NOTIFICATIONS_DATESTOP 			= "datestop";
	public static final String KEY_SO_NOTIFICATIONS_REPEAT 				= "repeat";
	public static final String KEY_SO_NOTIFICATIONS_PARAM 				= "param";
	// SO_FORMS
	public static final String KEY_SO_FORMS_TABLENAME 					= "tablename";
	public static final String KEY_SO_FORMS_FORMLABEL 					= "formlabel";
	public static final String KEY_SO_FORMS_FORMTYPE 					= "formtype";
	public static final String KEY_SO_FORMS_FORMICON 					= "formicon";
	public static final String KEY_SO_FORMS_FORMGROUP 					= "formgroup";
	public static final String KEY_SO_FORMS_CLIENTTYPE 					= "clienttype";
	// SO_REPORTS
	public static final String KEY_SO_REPORTS_REPORTGROUP 				= "reportgroup";
	public static final String KEY_SO_REPORTS_REPORTNAME 				= "reportname";
	public static final String KEY_SO_REPORTS_REPORTTYPE 				= "reporttype";
	public static final String KEY_SO_REPORTS_REPORTBODY 				= "reportbody";
	public static final String KEY_SO_REPORTS_CLIENTTYPE 				= "clienttype";
	// SO_LISTS
	public static final String KEY_SO_LISTS_NAME 						= "listname";
	public static final String KEY_SO_LISTS_VALUES 						= "listvalue";
	// SO_TREES
	public static final String KEY_SO_TREES_NOMENODO 					= "nodename";
	public static final String KEY_SO_TREES_ROOT 						= "root";
	// SO_ALLOCATORS
	public static final String KEY_SO_ALLOCATORS_NAME 					= "allocatorname";
	public static final String KEY_SO_ALLOCATORS_VALUE 					= "allocatorvalue";
	// SO_ARCHIVES
	public static final String KEY_SO_ARCHIVES_NAME 					= "archivename";
	public static final String KEY_SO_ARCHIVES_TABLENAME 				= "tablename";
	public static final String KEY_SO_ARCHIVES_INDEX 					= "arcindex";
	// SO_UTENTI
	public static final String KEY_SO_UTENTI_NAME 						= "username";
	public static final String KEY_SO_UTENTI_PASSWORD 					= "password";
	public static final String KEY_SO_UTENTI_PARAMETRI 					= "param";
	/**
	 * Permission bitmask of the user, read by getUserPermission and tested with a bitwise AND in
	 * isUserAllowed.
	 */
	public static final String KEY_SO_UTENTI_CATEGORIE                  = "categories";
	/**
	 * Numeric user id; getUserInfo selects the current row by it, and syncData compares it with
	 * the logged user's id to move that user to the front.
	 */
	public static final String KEY_SO_UTENTI_ID                  = "id";
	public static final String KEY_SO_UTENTI_TOKEN                  = "token";
	// SO_SYNC
	public static final String KEY_SO_SYNC_TBL_NAME 					= "tablename";
	/**
	 * updateRecords writes insert and killRecords writes delete; dbUpdateRecords queues nothing in
	 * the sync box for any other value.
	 */
	public static final String KEY_SO_SYNC_COMMAND 						= "command";
	/**
	 * JSON text of the column values for an insert, or only the gguid for a delete; fields listed
	 * for encryption are stored here in encrypted form.
	 */
	public static final String KEY_SO_SYNC_COMMAND_VALUES 				= "cvalues";
	// SO_SYNC_COUNTERS
	public static final String KEY_SO_COUNTERS_TID_SERVER 				= "tidserver";
	public static final String KEY_SO_COUNTERS_VALUE 					= "countervalue";
	public static final String KEY_SO_COUNTERS_MASK 					= "countermask";
	public static final String KEY_SO_COUNTERS_LABEL 					= "counterlabel";
	// SO_STATUS
	public static final String KEY_SO_STATUS_TID_SYNC 					= "tid_sync";
	/**
	 * Start tid of the last completed sync; the next sync uploads only so_tables and so_fields
	 * rows whose tid is at least this value.
	 */
	public static final String KEY_SO_STATUS_TID_INTERNAL 				= "tid_internal";
	// SO_CONSTANT
	public static final String KEY_SO_CONSTANT_KEY 						= "constantkey";
	public static final String KEY_SO_CONSTANT_VALUE 					= "constantvalue";
	public static final String KEY_SO_CONSTANT_DESCRIPTION 				= "constantdescription";
	// SO_SCHEMESMO
	public static final String KEY_SO_SCHEMESMO_TABLENAME 				= "tablename";
	public static final String KEY_SO_SCHEMESMO_SCHEMETYPE 				= "schemetype";
	public static final String KEY_SO_SCHEMESMO_SCHEMETABLE 			= "schemetable";
	// SO_SETTINGS
	public static final String KEY_SO_SETTINGS_GGUID 					= "10000000-0000-0000-0000-000000000001";
	/**
	 * The settings record is the so_settings row with the fixed gguid declared above, and this
	 * column holds its JSON; loadTemplateCreateSynconeSettings writes it and getSynconeSettings
	 * parses it.
	 */
	public static final String KEY_SO_SETTINGS_JSON 					= "param";
	/**
	 * Seed entry inside the settings JSON and inside a zip's data object; templates and packages
	 * are matched against it ignoring case.
	 */
	public static final String KEY_SO_SETTINGS_JSON_SEED 				= "SEED";

	// OTHER KEYS
	private static final String[] TABLE_OTHER_KEYS = {
														KEY_SO_TABLES_NOMETABELLA,
														KEY_SO_TABLES_SCARICA_SI,
														KEY_SO_TABLES_SCARICA_SEL,
														KEY_SO_TABLES_SCARICA_NO,
														KEY_SO_TABLES_PARAMETRI,
														KEY_SO_TABLES_ETICHETTA,
														KEY_SO_TABLES_ET_NUOVO,
														KEY_SO_TABLES_ESPRESSIONI,
														KEY_SO_TABLES_LGROUP
													};

	/**
	 * Columns that dbUpdateFields copies into so_fields beyond the required and permission keys,
	 * as TABLE_OTHER_KEYS does for so_tables; a key missing from the incoming JSON is stored as
	 * empty text, because optString returns an empty string for it.
	 */
	private static final String[] FIELDS_OTHER_KEYS = {
														KEY_SO_FIELDS_NOMETABELLA,
														KEY_SO_FIELDS_NOMECAMPO,
														KEY_SO_FIELDS_ETICHETTACAMPO,
														KEY_SO_FIELDS_TIPOCAMPO,
														KEY_SO_FIELDS_VISUALIZZACOLONNA,
														KEY_SO_FIELDS_LARGHEZZACOLONNA,
														KEY_SO_FIELDS_OBBLIGATORIO,
														KEY_SO_FIELDS_PARAMETRI,
														KEY_SO_FIELDS_DIBASE,
														KEY_SO_FIELDS_ESPRESSIONE,
														KEY_SO_FIELDS_STILE,
														KEY_SO_FIELDS_PANNELLO,
														KEY_SO_FIELDS_INDICEPANNELLO,
														KEY_SO_FIELDS_ETICHETTACAMPO2,
														KEY_SO_FIELDS_INDICECOLONNA
													};

	/**
	 * User columns copied by dbInsertUser, also through optString, so a missing value becomes
	 * empty text and not the column default.
	 */
	private static final String[] UTENTI_OTHER_KEYS = {
														KEY_SO_UTENTI_NAME,
														KEY_SO_UTENTI_PASSWORD,
														KEY_SO_UTENTI_PARAMETRI,
														KEY_SO_UTENTI_CATEGORIE,
														KEY_SO_UTENTI_ID,
														KEY_SO_UTENTI_TOKEN
													};

	// TABLES DEFINITIONS
	public static	final String TABLE_SO_TABLES = "so_tables";
	/**
	 * Registry of data tables, one row per table name, holding the stamp columns, permission flags
	 * and sync settings; dbUpdateTables keeps a single row per name by deleting the old row before
	 * inserting the new one.
	 */
	private static final String CREATE_TABLE_SO_TABLES = "CREATE TABLE IF NOT EXISTS "+TABLE_SO_TABLES+"("+OVERALL_REQUIRED_BLOCK
													+" , "+FIELDS_PERMISSION_BLOCK
													+" , "+KEY_SO_TABLES_NOMETABELLA+" TEXT NOT NULL DEFAULT ''"
															+", "+KEY_SO_TABLES_SCARICA_SI+" INTEGER NOT NULL DEFAULT 0"
															+","+KEY_SO_TABLES_SCARICA_SEL+" INTEGER NOT NULL DEFAULT 0"
															+","+KEY_SO_TABLES_SCARICA_NO+" INTEGER NOT NULL DEFAULT 0"
															+","+KEY_SO_TABLES_PARAMETRI+" TEXT NOT NULL DEFAULT ''"
															+","+KEY_SO_TABLES_ETICHETTA+" TEXT NOT NULL DEFAULT ''"
													+","+KEY_SO_TABLES_ET_NUOVO+" TEXT NOT NULL DEFAULT ''"
													+","+KEY_SO_TABLES_ESPRESSIONI+" TEXT NOT NULL DEFAULT ''"
													+","+KEY_SO_TABLES_LGROUP+" TEXT NOT NULL DEFAULT ''"
													+")";

	public static	final String TABLE_SO_FIELDS = "so_fields";
	/**
	 * Registry of fields, one row per table and field name pair, with names matched
	 * case-insensitively; dbUpdateFields adds the real column to the data table only the first
	 * time a pair is registered.
	 */
	private static final String CREATE_TABLE_SO_FIELDS = "CREATE TABLE IF NOT EXISTS "+TABLE_SO_FIELDS+"("+OVERALL_REQUIRED_BLOCK
												+" , "+FIELDS_PERMISSION_BLOCK
												+" , "+KEY_SO_FIELDS_NOMETABELLA+" TEXT NOT NULL DEFAULT ''"
														+", "+KEY_SO_FIELDS_NOMECAMPO+" TEXT NOT NULL DEFAULT ''"
														+", "+KEY_SO_FIELDS_ETICHETTACAMPO+" TEXT NOT NULL DEFAULT ''"
														+", "+KEY_SO_FIELDS_TIPOCAMPO+" INTEGER NOT NULL DEFAULT 0"
														+", "+KEY_SO_FIELDS_VISUALIZZACOLONNA+" INTEGER NOT NULL DEFAULT 0"
														+", "+KEY_SO_FIELDS_LARGHEZZACOLONNA+" INTEGER NOT NULL DEFAULT 0"
														+", "+KEY_SO_FIELDS_OBBLIGATORIO+" INTEGER NOT NULL DEFAULT 0"
														+", "+KEY_SO_FIELDS_PARAMETRI+" TEXT NOT NULL DEFAULT ''"
														+", "+KEY_SO_FIELDS_DIBASE+" INTEGER NOT NULL DEFAULT 0"
														+", "+KEY_SO_FIELDS_ESPRESSIONE+" TEXT NOT NULL DEFAULT ''"
														+", "+KEY_SO_FIELDS_STILE+" TEXT NOT NULL DEFAULT ''"
														+", "+KEY_SO_FIELDS_PANNELLO+" TEXT NOT NULL DEFAULT ''"
														+", "+KEY_SO_FIELDS_INDICEPANNELLO+" INTEGER NOT NULL DEFAULT 0"
														+", "+KEY_SO_FIELDS_ETICHETTACAMPO2+" TEXT NOT NULL DEFAULT ''"
														+", "+KEY_SO_FIELDS_INDICECOLONNA+" INTEGER NOT NULL DEFAULT 0"
												+")";

	public static	final String TABLE_SO_SYNC = "so_sync_box";
	/**
	 * Outgoing command queue. Its gguid primary key holds the affected record's gguid, so
	 * dbUpdateRecords keeps at most one pending command per record by deleting before inserting.
	 */
	private static final String CREATE_TABLE_SO_SYNC = "CREATE TABLE IF NOT EXISTS "+TABLE_SO_SYNC+"("+OVERALL_REQUIRED_BLOCK
															+" , "+KEY_SO_SYNC_TBL_NAME+" TEXT NOT NULL DEFAULT ''"
															+", "+KEY_SO_SYNC_COMMAND+" TEXT NOT NULL DEFAULT ''"
															+", "+KEY_SO_SYNC_COMMAND_VALUES+" TEXT NOT NULL DEFAULT ''"
															+") ";

	public static	final String TABLE_SO_SYNC_COUNTERS = "so_sync_counters";
	/**
	 * Counter snapshots sent with each sync; updateCounters rewrites rows by gguid with tid 0, and
	 * syncData empties the table after applying every page.
	 */
	private static final String CREATE_TABLE_SO_SYNC_COUNTERS = "CREATE TABLE IF NOT EXISTS "+TABLE_SO_SYNC_COUNTERS+"("+KEY_GGUID+" TEXT NOT NULL DEFAULT '' PRIMARY KEY"
															+", "+KEY_TID+" INTEGER NOT NULL DEFAULT 0"
															+","+KEY_SO_COUNTERS_VALUE+" INTEGER NOT NULL DEFAULT 0"
															+", "+KEY_SO_COUNTERS_MASK+" TEXT NOT NULL DEFAULT ''"
															+", "+KEY_SO_COUNTERS_LABEL+" TEXT NOT NULL DEFAULT ''"
															+") ";

	public static	final String TABLE_SO_STATUS = "so_status";
	/**
	 * Holds a single row, inserted by createDatabase with both tids at 0; getStatus reads the
	 * first row and setStatus updates every row with no WHERE clause.
	 */
	private static final String CREATE_TABLE_SO_STATUS = "CREATE TABLE IF NOT EXISTS "+TABLE_SO_STATUS+"("+KEY_SO_STATUS_TID_SYNC+" INTEGER NOT NULL DEFAULT 0"
															+", "+KEY_SO_STATUS_TID_INTERNAL+" INTEGER NOT NULL DEFAULT 0"
															+") ";

	public static	final String TABLE_SO_UTENTI = "so_users";
	/**
	 * Users received from the server; syncData rewrites this table on each sync that returns a
	 * users array.
	 */
	private static final String CREATE_TABLE_SO_UTENTI = "CREATE TABLE IF NOT EXISTS "+TABLE_SO_UTENTI+"("+OVERALL_REQUIRED_BLOCK
															+" , "+KEY_SO_UTENTI_NAME+" TEXT NOT NULL DEFAULT ''"
															+", "+KEY_SO_UTENTI_PASSWORD+" TEXT NOT NULL DEFAULT ''"
															+", "+KEY_SO_UTENTI_PARAMETRI+" TEXT NOT NULL DEFAULT ''"
																+", "+KEY_SO_UTENTI_CATEGORIE+" INTEGER NOT NULL DEFAULT 0"
																+", "+KEY_SO_UTENTI_ID+" INTEGER NOT NULL DEFAULT 0"
																+", "+KEY_SO_UTENTI_TOKEN+" TEXT NOT NULL DEFAULT ''"
																  +")";

	public static	final String TABLE_SO_UTENTI_LOCALI = "so_local_users";
	/**
	 * Local databases keep their users here with the same columns, built by swapping the table
	 * name inside the so_users DDL.
	 */
	private static final String CREATE_TABLE_SO_UTENTI_LOCALI = CREATE_TABLE_SO_UTENTI.replace(TABLE_SO_UTENTI, TABLE_SO_UTENTI_LOCALI);

	/**
	 * Names only, with no DDL in this class; when a query hits one of these tables before it
	 * exists, recordsOfTableOrderBy and modelForQuery return an empty list and modelHasRecords
	 * returns false.
	 */
	public static	final String TABLE_SO_LISTS = "so_lists";
	public static	final String TABLE_SO_TREES = "so_trees";
	public static	final String TABLE_SO_REPORTS = "so_reports";
	public static	final String TABLE_SO_FORMS = "so_forms";
	public static	final String TABLE_SO_ALLOCATORS = "so_allocators";
	public static	final String TABLE_SO_NOTIFICATIONS = "so_notifications";
	public static	final String TABLE_SO_ARCHIVES = "so_archives";
	public static	final String TABLE_SO_SCHEMESMO = "so_schemesmo";
	public static	final String TABLE_SO_COUNTERS = "so_counters";
	public static	final String TABLE_SO_CONSTANT = "so_constant";
	public static	final String TABLE_SO_SCRIPTSLUA = "so_scriptslua";
	public static	final String TABLE_SO_SETTINGS = "so_settings";

	/**
	 * Its UTF-8 bytes are used directly as the DESede key by decrypt.
	 */
	private static final String 	ENCRYPTION_KEY = "YOUR_24_CHAR_DESEDE_KEY_";

	/**
	 * Page size for syncRemote: each request asks for this many records starting at partial_from,
	 * and the offset grows by this amount per page.
	 */
	public static final int SYNC_PARTIAL_N = 1000;
	/**
	 * Three times 40 seconds, i.e. 120000 ms, used as both the connect and the read timeout of
	 * each sync request.
	 */
	public static final int SYNC_TIMEOUT_MS = (3 * 40 * 1000);

	/**
	 * Connection while the file is open and null while it is closed; methods open the database
	 * first and then rely on this being non-null.
	 */
	protected SQLiteDatabase sqlite = null;
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase; the file is closed only when
	 * it drops to zero.
	 */
	private int sqliteOpenCounter = 0;

	private final Context context;
	private final Database database;
	private final String databaseFileName;
	private final File databaseFile;

	/**
	 * Replaced on each physical open; the db* methods add touched table names and errors to it,
	 * and closeDatabase posts it on the final close when it holds updates.
	 */
	protected SynconeEvents.DidUpdate didUpdateEvent = null;
	/**
	 * Set only by syncRemote; dbUpdateRecords adds the table and gguid of each inserted, updated
	 * or deleted record to it, and completeWithSuccess posts and clears it.
	 */
	protected SynconeEvents.Success successEvent = null;

	/**
	 * 2^31 − 1, all 31 low bits set; used as syncyes for new tables and as the categories of an
	 * admin created with all permissions, so any nonzero mask below 2^31 passes isUserAllowed
	 * against it.
	 */
	public static final long DEFAULT_MAX_BITMASK = 2147483647L;

	protected Boolean hasEncryption = null;

	private final HashMap<String, Map<String, ContentValues>> pragmaTableInfoBuffer;
	/**
	 * Lazily loaded current user row, assigned only in getUserInfo, so it lasts for the life of
	 * this instance.
	 */
	private ContentValues currentUserInfo = null;

	public static Syncone get(final Context context, final Database database) {
		// Each call builds a fresh instance, so open counters, caches and events are not shared
		// with other instances for the same database.
		return new Syncone(context, database);
	}
	public Syncone(final Context context, final Database database) {
		// Only derives the file name and path; nothing is opened or created until openDatabase.
		this.context = context;
		this.database = database;
		this.databaseFileName = database.name + ".sqlite";
		this.databaseFile = context.getDatabasePath(this.databaseFileName);
		this.pragmaTableInfoBuffer = new HashMap<>();
	}

	public Context getContext() {
		return context;
	}

	public boolean hasArchivi() {
		// False in the easy configuration; otherwise true for remote databases, and for local ones
		// only after the purchase unlock. hasCestino uses the same test.
		return !context.getResources().getBoolean(R.bool.config_easy_version)
				&& (!database.local || PurchaseUnlock.isPurchased(context));
	}
	public boolean hasCestino() {
		return !context.getResources().getBoolean(R.bool.config_easy_version)
				&& (!database.local || PurchaseUnlock.isPurchased(context));
	}
	public boolean hasEncryption() {
		return SynconeEncryptionUtils.hasEncryption(this);
	}
	public boolean hasEncryptionKey() {
		return SynconeEncryptionUtils.hasEncryptionKey(this);
	}

	public synchronized boolean openDatabase() {
		// The counter grows on every call, even when already open, so each call must be paired
		// with closeDatabase; the method always returns true, which is why callers' isOpen guards
		// always close.
		sqliteOpenCounter++;
		if ( sqlite != null ) return true;
        // A fresh physical open drops column info cached before, since the file may have changed
        // while it was closed.
        pragmaTableInfoBuffer.clear();
		didUpdateEvent = new SynconeEvents.DidUpdate();
		// Must be read before openOrCreateDatabase, which creates the file, or createDatabase
		// would never run for a new file.
		final boolean exists = exists();
		// Opens with write-ahead logging enabled.
		sqlite = context.openOrCreateDatabase(databaseFileName, Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
		if ( !exists ) this.createDatabase();
		// Runs on every physical open; each migration checks the registry first, so repeated runs
		// change nothing. Its nested open and close calls only move the counter, because sqlite is
		// already set.
		this.updateDatabase();
		Timber.d("Syncone SQLite database OPENED: %s", databaseFileName);
		// Logs, at verbose level, the caller that caused this open.
		printOpenCloseStackTrace(Thread.currentThread().getStackTrace(), true);
		return true;
	}
	public void createDatabase() {
		// Builds the system tables of a new file. Any exception stops the remaining steps and is
		// only printed, so openDatabase still returns true.
		try {
			sqlite.execSQL(CREATE_TABLE_SO_TABLES);
	        sqlite.execSQL(CREATE_TABLE_SO_FIELDS);
	        sqlite.execSQL(CREATE_TABLE_SO_SYNC);
	        sqlite.execSQL(CREATE_TABLE_SO_SYNC_COUNTERS);
	        sqlite.execSQL(CREATE_TABLE_SO_STATUS);
	        sqlite.execSQL(CREATE_TABLE_SO_UTENTI);
			sqlite.execSQL(CREATE_TABLE_SO_UTENTI_LOCALI);
	        final ContentValues cv = new ContentValues();
	        cv.put(KEY_SO_STATUS_TID_SYNC, 0);
	        cv.put(KEY_SO_STATUS_TID_INTERNAL, 0);
	        // The one so_status row that getStatus reads and setStatus updates; both tids start at
	        // 0, so the first sync uploads every registry row and sends tid_sync 0.
	        sqlite.insert(TABLE_SO_STATUS, null, cv);
			if (database.local) {
				// A local database starts with an admin user that holds only permission bit 1, not
				// the full bitmask.
				createLocalUserAdmin(false);
			}
		} catch ( final Exception e ) {
			e.printStackTrace();
		}
	}
	private void updateDatabase() {
		// adds the so_dashboard table if missing
		if ((!this.modelHasRecords(TABLE_SO_TABLES, KEY_SO_TABLES_NOMETABELLA + " = ? COLLATE NOCASE", new String[]{
				"so_dashboard"}))) {
			Timber.i("Syncone database UPDATING: " + this.databaseFileName
						+ " -> so_dashboard");
			try {
				this.dbUpdateTable(this.buildTableJSON("so_dashboard"));
				final JSONArray fields = new JSONArray();
				fields.put(this.buildFieldJSON("so_dashboard", "username", 0, 1));
				fields.put(this.buildFieldJSON("so_dashboard", "param", 0, 2));
				this.dbUpdateFields(fields);
			} catch (final Exception e) {
				Timber.e(e);
			}
		}
		// adds the so_scriptslua table if missing
		if ((!this.modelHasRecords(TABLE_SO_TABLES, KEY_SO_TABLES_NOMETABELLA + " = ? COLLATE NOCASE", new String[]{
				"so_scriptslua"}))) {
			Timber.i("Syncone database UPDATING: " + this.databaseFileName
						+ " -> so_scriptslua");
			try {
				this.dbUpdateTable(this.buildTableJSON("so_scriptslua"));
				final JSONArray fields = new JSONArray();
				fields.put(this.buildFieldJSON("so_scriptslua", "scriptname", 0, 1));
				fields.put(this.buildFieldJSON("so_scriptslua", "tablename", 0, 2));
				fields.put(this.buildFieldJSON("so_scriptslua", "scriptbody", 0, 3));
				fields.put(this.buildFieldJSON("so_scriptslua", "scriptenable", 17, 4));
				fields.put(this.buildFieldJSON("so_scriptslua", "scriptclient", 17, 5));
				fields.put(this.buildFieldJSON("so_scriptslua", "scripttype", 9, 6));
				this.dbUpdateFields(fields);
			} catch (final Exception e) {
				Timber.e(e);
			}
		}
		// adds the so_notifications.notificationsystem field if missing
		if ((this.modelHasRecords(TABLE_SO_TABLES, KEY_SO_TABLES_NOMETABELLA + " = ? COLLATE NOCASE", new String[]{
				TABLE_SO_NOTIFICATIONS}))
				&& (!this.modelHasRecords(TABLE_SO_FIELDS, KEY_SO_FIELDS_NOMETABELLA
													+ " = ? COLLATE NOCASE AND "
													+ KEY_SO_FIELDS_NOMECAMPO
													+ " = ? COLLATE NOCASE",
											new String[]{
													TABLE_SO_NOTIFICATIONS,
													KEY_SO_NOTIFICATIONS_NOTIFICATIONSYSTEM}))) {
			Timber.i("Syncone database UPDATING: " + this.databaseFileName
						+ " -> so_notifications.notificationsystem");
			try {
				final JSONObject field = this.buildFieldJSON(
						TABLE_SO_NOTIFICATIONS,
						KEY_SO_NOTIFICATIONS_NOTIFICATIONSYSTEM, 0, 5200);
				field.put(KEY_VISUALIZZABILE, 0);
				field.put(KEY_ELIMINABILE, 0);
				field.put(KEY_EDITABILE, 0);
				final JSONArray fields = new JSONArray();
				fields.put(field);
				this.dbUpdateFields(fields);
			} catch (final Exception e) {
				Timber.e(e);
			}
		}
	}
	public synchronized void closeDatabase() {
		// Every call decrements; the physical close happens only when the count reaches zero or
		// below while the file is open, and the count is then reset to 0.
		sqliteOpenCounter--;
		if (sqliteOpenCounter <= 0 && sqlite != null) {
			sqlite.close();
			sqlite = null;
			sqliteOpenCounter = 0;
			Timber.d("Syncone SQLite database CLOSED: %s", databaseFileName);
			printOpenCloseStackTrace(Thread.currentThread().getStackTrace(), false);
			// The event built at open time is logged and posted only if it recorded updates, so
			// listeners hear about changes once per open cycle rather than once per write.
			if (didUpdateEvent != null) {
				didUpdateEvent.log();
				if (didUpdateEvent.hasUpdates()) {
					EventBus.getDefault().post(didUpdateEvent);
				}
			}
		}
	}

	public boolean exists() {
		return databaseFile.exists();
	}
	public Database getDatabase() {
		return database;
	}
	public SQLiteDatabase getSQLiteDatabase() {
		return sqlite;
	}
	public String getDatabaseFileName() {
        return databaseFileName;
    }

	/**
	 * Walks the stack from the top and logs the first frame that is neither system code nor
	 * Syncone's own openDatabase or closeDatabase. For an open whose first such frame belongs to
	 * Syncone or Database, it also logs the first frame outside both. Example: a screen calls
	 * Database.x, which calls openDatabase; Thread and openDatabase frames are skipped, Database.x
	 * is logged, then the screen frame.
	 */
	private void printOpenCloseStackTrace(final StackTraceElement[] ste, final boolean open) {
		for (int i = 0; i < ste.length; i++) {
			final StackTraceElement s = ste[i];
			if (!stackTraceIsFromSystem(s)
					&& (!stackTraceIsFromSyncone(s)
					|| (!s.getMethodName().equals("openDatabase")
					&& !s.getMethodName().equals("closeDatabase")))) {
				Timber.v(" -> by %s", s);
				if (open) {
					if (stackTraceIsFromSyncone(s)) {
						for (int j = i + 1; j < ste.length; j++) {
							final StackTraceElement sE = ste[j];
							if (!stackTraceIsFromSyncone(sE)
									&& !stackTraceIsFromSystem(sE)) {
								Timber.v(" -> by %s", sE);
								// Setting j to the length ends the inner search after the first
								// outside frame is logged.
								j = ste.length;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}
	private static boolean stackTraceIsFromSyncone(final StackTraceElement e) {
		// Frames of Syncone, of Database, and of classes nested in Syncone count as internal.
		return e.getClassName().equals(Syncone.class.getName())
			|| e.getClassName().equals(Database.class.getName())
			|| org.apache.commons.lang3.StringUtils.startsWithAny(e.getClassName(),
					Syncone.class.getName() + "$");
	}
	private static boolean stackTraceIsFromSystem(final StackTraceElement e) {
		// Frames from the VM, from java.util.concurrent and from Thread, including the
		// getStackTrace frame on top, are ignored.
		return org.apache.commons.lang3.StringUtils.startsWithAny(
				e.getClassName(), "dalvik.system.", "java.util.concurrent.",
				Thread.class.getName());
	}

	/** SYNC */

	public enum SyncMode {
		/**
		 * Passed into Start and Error events; template and package failures report OFFLINE.
		 */
		DEFAULT, SILENT, SAVE, OFFLINE
	}

	/**
	 * Static, so syncs and zip loads from every instance and every database run one at a time, in
	 * submission order, on the AsyncTask thread pool.
	 */
	public static final Executor SYNCONE_SERIAL_EXECUTOR = new SynconeSerialExecutor();
	private static class SynconeSerialExecutor implements Executor {
		/**
		 * Pending wrapped tasks, in submission order.
		 */
		final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
		/**
		 * Task currently handed to the pool, or null when the chain is idle.
		 */
		Runnable mActive;

		public synchronized void execute(final Runnable r) {
			// The wrapper schedules the next task in finally, so a task that throws still lets the
			// queue advance.
			mTasks.offer(() -> {
				try {
					r.run();
				} finally {
					scheduleNext();
				}
			});
			// Only starts the chain when it is idle; otherwise the running task's finally picks up
			// the new one.
			if (mActive == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			// When the queue is empty this leaves mActive null, so the next execute restarts the
			// chain.
			if ((mActive = mTasks.poll()) != null) {
				AsyncTask.THREAD_POOL_EXECUTOR.execute(mActive);
			}
		}
	}

	public void sync() {
		sync(SyncMode.DEFAULT);
	}
	public void sync(final SyncMode syncMode) {
		this.sync(syncMode, new SynconeEventsAction.Nothing());
	}
	public void sync(final SynconeEventsAction onSuccess) {
		sync(SyncMode.DEFAULT, onSuccess);
	}
	public void sync(final SyncMode syncMode, final SynconeEventsAction onSuccess) {
		// Local databases have no server: success is reported at once on the caller's thread, and
		// nothing is queued.
		if (database.local) {
			completeWithSuccess(onSuccess);
		} else {
			SYNCONE_SERIAL_EXECUTOR.execute(() -> syncRemote(syncMode, onSuccess));
		}
	}
	private void syncRemote(final SyncMode mode, final SynconeEventsAction onSuccess) {
		// Runs on the serial executor. Start is posted first, so every path that follows ends in
		// exactly one completeWithSuccess or completeWithError.
		EventBus.getDefault().post(new SynconeEvents.Start(mode));
		// Without a login it reports error 401 before touching the database.
		if (!UserLoginManager.isLogged(context)) {
			completeWithError(401, mode, onSuccess);
			return;
		}

		// Captured before the request is built; after a full success it becomes tid_internal, and
		// it is also the tid stamped onto received users.
		final long startTid = SynconeUtils.getTidNow();
		final boolean isOpen = this.openDatabase();
		// Creazione URL parametrico
		Uri.Builder uriBuilder = this.prepareURL("sync_all");
		// tid_internal limits which registry rows are uploaded; tid_sync is the server cursor sent
		// in the URL.
		final ContentValues status = this.getStatus();
		final long tidLocale = status.getAsLong(KEY_SO_STATUS_TID_INTERNAL);
		final long tidServer = status.getAsLong(KEY_SO_STATUS_TID_SYNC);
		uriBuilder.appendQueryParameter("tid_sync", String.valueOf(tidServer));
		uriBuilder.appendQueryParameter("users", "1");
		JSONObject jsonOut = new JSONObject();
		List<String> syncedGGUIDs = new ArrayList<>();
		try {
			// A tid of -1 makes the filter tid >= -1, which admits every queued row with a
			// non-negative tid. Their gguids are kept so that only these rows are removed after
			// the first page is applied, and commands queued in the meantime stay for the next
			// sync.
			final List<ContentValues> cvs = this.recordsOfTable(TABLE_SO_SYNC, null, -1);
			for (ContentValues cv : cvs) {
				syncedGGUIDs.add(cv.getAsString(Syncone.KEY_GGUID));
				try {
					// copies "uta" from the command values to the sync box record
					final JSONObject jsonCmdValues = new JSONObject(cv.getAsString(KEY_SO_SYNC_COMMAND_VALUES));
					final String uta = jsonCmdValues.optString(Syncone.KEY_UTA);
					if (StringUtils.isNotBlank(uta)) {
						cv.put(Syncone.KEY_UTA, uta);
					}
				} catch (JSONException ignored) {}
			}
			// Only registry rows stamped at or after the last sync's start are uploaded; with
			// tid_internal 0 on a new file, all of them go.
			final JSONArray tables = SynconeJSONUtils.toJSONArray(this.recordsOfTable(TABLE_SO_TABLES, null, tidLocale));
			final JSONArray fields = SynconeJSONUtils.toJSONArray(this.recordsOfTable(TABLE_SO_FIELDS, null, tidLocale));
			jsonOut.put("tables", tables);
			jsonOut.put("fields", fields);
			jsonOut.put("sync_box", SynconeJSONUtils.toJSONArray(cvs));
			try {
				jsonOut.put("counters", SynconeJSONUtils.toJSONArray(toList(sqlite.query(TABLE_SO_SYNC_COUNTERS, null, null, null, null, null, null))));
			} catch (final Exception ignored) {
				// An older database can lack so_sync_counters (see updateCounters)
			}
		} catch (final Exception e) {
			// Impossibile costruire il documento
			if (isOpen) this.closeDatabase();
			completeWithError(e, mode, onSuccess);
			return;
		}
		// The file is closed before the network round trips; syncData reopens it for each page.
		if (isOpen) this.closeDatabase();
		EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.REQUEST_BUILT));
		try {
			// Created before the first page so that dbUpdateRecords can collect changed records
			// across all pages into one Success event.
			this.successEvent = new SynconeEvents.Success(database, onSuccess);
			int fromN = 0;
			JSONObject r;
			do {
				// Each page starts from a copy of the base builder, so partial parameters do not
				// pile up; the second page, for example, carries partial=1000 and
				// partial_from=1000.
				Uri.Builder uriBuilderPartial = uriBuilder.build().buildUpon();
				uriBuilderPartial.appendQueryParameter("partial", String.valueOf(SYNC_PARTIAL_N));
				uriBuilderPartial.appendQueryParameter("partial_from", String.valueOf(fromN));
				// Only the first page posts the request document and reports download progress;
				// later pages post an empty JSON object.
				final String out = this.downloadStringFromURL(
						uriBuilderPartial.build().toString(), fromN == 0 ? jsonOut : new JSONObject(), fromN == 0);
				r = new JSONObject(out);
				// Any result other than OK ends the sync with the server's error code, or 500 when
				// none is given; a missing result key throws and reaches the outer catch.
				if (!r.getString("result").equals("OK")) {
					completeWithError(r.optInt("error", 500), mode, onSuccess);
					return;
				}
				// On a reset flag the local database is deleted and syncRemote restarts from
				// scratch within the same executor task, with the same mode and action.
				if (SynconeJSONUtils.optTruthy(r, "reset_flag")) {
					// Synchronization reset: perform again from start
					if (sqlite != null) this.closeDatabase();
					database.delete(context, true);
					this.syncRemote(mode, onSuccess);
					return;
				}
				// The first page passes the uploaded gguids so the sync box is trimmed once; later
				// pages pass null. partial_total only scales progress.
				this.syncData(r, startTid, fromN, r.optInt("partial_total"), fromN == 0 ? syncedGGUIDs : null);
				fromN += SYNC_PARTIAL_N;
			} while (r.optBoolean("partial"));
			// so_status is written only after every page has been applied, so a failure part way
			// keeps the old tids, and the next sync sends the old cursor again.
			final long newTidServer = r.getLong("tid_sync");
			status.put(Syncone.KEY_SO_STATUS_TID_INTERNAL, startTid);
			status.put(Syncone.KEY_SO_STATUS_TID_SYNC, newTidServer);
			this.setStatus(status);
			EventBus.getDefault().post(new DatabaseManager.DatabasesUpdated());
			completeWithSuccess(onSuccess);
		} catch (final Exception e) {
			e.printStackTrace();
			completeWithError(e, mode, onSuccess);
		}
	}

	public void flagAutoSync() {
		// Delegates to SynconeAutoSync.flag; completeWithSuccess calls SynconeAutoSync.reset.
		SynconeAutoSync.flag();
	}

	/** SYNCONE TEMPLATE LOADING */

	public void loadTemplate(String assetFileName) {
		// The asset name and the stream overload both reach loadTemplateFrom; passing null seeds
		// skips the seed check.
		loadTemplateFrom(assetFileName, null);
	}
	public void loadTemplate(InputStream inputStream, String[] allowedSeeds) {
		loadTemplateFrom(inputStream, allowedSeeds);
	}
	private void loadTemplateFrom(final Object input, final String[] allowedSeeds) {
		// Templates apply only to local databases; a remote one returns at once without posting
		// any event.
		if (!database.local) return;
		SYNCONE_SERIAL_EXECUTOR.execute(() -> {
			EventBus.getDefault().post(new SynconeEvents.Start());
			EventBus.getDefault().post(new SynconeEvents.TemplateLoading());
			EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.REQUEST_BUILT));
			SynconeZipFile zipFile = null;
			try {
				zipFile = SynconeZipFile.load(context, input);
				final JSONObject totalJson = zipFile.parseData();
				// The zip's data object must carry a truthy TEMPLATE entry, otherwise the load
				// fails with a localized NOT_A_TEMPLATE error.
				final boolean isTemplate = SynconeJSONUtils.optTruthy(totalJson.getJSONObject("data"),
						"TEMPLATE");
				if (!isTemplate) {
					throw new SynconeException.Localized("Loaded data is not a template", R.string.NOT_A_TEMPLATE);
				}
				if (allowedSeeds != null) {
					// if allowedSeeds is not null, check if the loaded template SEED is allowed
					final String templateSeed = totalJson.getJSONObject("data").getString(Syncone.KEY_SO_SETTINGS_JSON_SEED);
					boolean isSeedAllowed = false;
					for (String s : allowedSeeds) {
						if (s.equalsIgnoreCase(templateSeed)) {
							isSeedAllowed = true;
							break;
						}
					}
					if (!isSeedAllowed) {
						throw new SynconeException.Localized(
								String.format("Template seed not allowed: \"%s\"",
										StringUtils.defaultIfBlank(templateSeed, "\u2422")),
								R.string.PACKAGE_MISMATCH);
					}
				}
				// set current locale in CURRENCY type fields

				try {
					final JSONArray fields = totalJson.getJSONArray("fields");
					final int fieldsCount = fields.length();
					JSONObject field, fieldParams;
					final String localization = LocaleUtils.getFirstLocaleAsString();
					final String currency = LocaleUtils.getFirstLocaleCurrencyCode();
					for (int i = 0; i < fieldsCount; i++) {
						try {
							field = fields.getJSONObject(i);
							// check if field type is CURRENCY type (5)
							if (field.getInt(Syncone.KEY_SO_FIELDS_TIPOCAMPO) == 5) {
								fieldParams = new JSONObject(field.getString(Syncone.KEY_SO_FIELDS_PARAMETRI));
								fieldParams.put("CU1", localization);
								fieldParams.put("CU2", currency);
								field.put(Syncone.KEY_SO_FIELDS_PARAMETRI, fieldParams.toString());
							}
						} catch (JSONException ignored) {}
					}
				} catch (final JSONException ignored) {}

				// Applied like one server page stamped now, with no sync box trimming;
				// dbUpdateRecords is called without queueing, so nothing is uploaded.
				this.syncData(totalJson, SynconeUtils.getTidNow(), 0, 0, null);
				// Stored after the data so the record is written with updateRecords' stamps; on a
				// local database this does not queue a command.
				this.loadTemplateCreateSynconeSettings(totalJson);
				this.syncFiles(zipFile, totalJson.optJSONArray("file"));
				EventBus.getDefault().post(new SynconeEvents.TemplateLoaded(database));
				completeWithSuccess(null);
			} catch (final Exception e) {
				e.printStackTrace();
				completeWithError(e, SyncMode.OFFLINE, null);
			} finally {
				// The zip is disposed on success and on failure.
				if (zipFile != null) zipFile.dispose();
			}
		});
	}

	/** PACKAGE LOADING */

	public void loadPackage(InputStream inputStream, boolean verifyTidAndSeed) {
		// Both overloads reach loadPackageFrom; unlike templates, packages also load into remote
		// databases.
		loadPackageFrom(inputStream, verifyTidAndSeed);
	}
	public void loadPackage(String assetFileName, boolean verifyTidAndSeed) {
		loadPackageFrom(assetFileName, verifyTidAndSeed);
	}
	private void loadPackageFrom(final Object input, final boolean verifyTidAndSeed) {
		SYNCONE_SERIAL_EXECUTOR.execute(() -> {
			EventBus.getDefault().post(new SynconeEvents.Start());
			EventBus.getDefault().post(new SynconeEvents.PackageLoading());
			EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.REQUEST_BUILT));
			SynconeZipFile zipFile = null;
			try {
				zipFile = SynconeZipFile.load(context, input);
				final JSONObject totalJson = zipFile.parseData();

				if (verifyTidAndSeed) {
					// the package must not be a template and its seed must match this database's seed
					if (SynconeJSONUtils.optTruthy(totalJson.getJSONObject("data"), "TEMPLATE")) {
						throw new SynconeException.PackageIsTemplate();
					}
					final String thisSeed = getSynconeSettings().getString(Syncone.KEY_SO_SETTINGS_JSON_SEED);
					final String packageSeed = totalJson.getJSONObject("data").getString(Syncone.KEY_SO_SETTINGS_JSON_SEED);
					if ((!thisSeed.equalsIgnoreCase(packageSeed))
							|| StringUtils.isBlank(thisSeed) || StringUtils.isBlank(packageSeed)) {
						throw new SynconeException.PackageSeedNotCompatible(packageSeed, thisSeed);
					}
				}

				// Opened here so that all steps below share one connection; the finally of the
				// inner try closes it.
				final boolean isOpen = this.openDatabase();

				SynconePackageUtils.checkConditions(this, totalJson.optJSONObject("conditions"));

				// One tid for the whole package; it stamps every object, so package rows compare
				// as newer than rows stamped earlier.
				final long tidServer = SynconeUtils.getTidNow();

				final String ggutente = this.getUserInfo().getAsString(KEY_SO_UTENTI_NAME);
				final String guiduser = this.getUserInfo().getAsString(KEY_SO_UTENTI_ID);

				JSONArray tables = totalJson.optJSONArray("tables");
				JSONArray fields = totalJson.optJSONArray("fields");
				JSONArray syncBox = totalJson.optJSONArray("sync_box");

				// Stamps tid and ut on each object, and tid, tidc, ut, utc and uta inside its
				// cvalues.
				loadPackageSetRequiredToObjects(tables, tidServer, ggutente, guiduser);
				loadPackageSetRequiredToObjects(fields, tidServer, ggutente, guiduser);
				loadPackageSetRequiredToObjects(syncBox, tidServer, ggutente, guiduser);

				try {
					if (tables != null) {
						this.dbUpdateTables(tables);
					}
					if (fields != null) {
						this.dbUpdateFields(fields);
					}
					if (syncBox != null) {
						// Remote databases also queue each package record in the sync box so it is
						// uploaded on the next sync; no decryption is applied.
						this.dbUpdateRecords(syncBox, !database.local, 0, 0, false);
					}
					this.syncFiles(zipFile, totalJson.optJSONArray("file"));
					SynconePackageUtils.executeActions(this, totalJson.optJSONArray("actions"));
					// For remote databases, each so_counters record from the package is read back
					// after insertion and copied into so_sync_counters so the next sync sends it.
					if (syncBox != null && !database.local) {
						final List<ContentValues> counters = new ArrayList<>();
						for (int i = 0; i < syncBox.length(); i++) {
							try {
								final JSONObject o = syncBox.getJSONObject(i);
								if (o.getString(KEY_SO_SYNC_TBL_NAME).equals(TABLE_SO_COUNTERS)) {
									final ContentValues cv = this.modelForTable(
											TABLE_SO_COUNTERS,
											o.getString(Syncone.KEY_GGUID));
									if (cv != null) counters.add(cv);
								}
							} catch (final JSONException ignored) {}
						}
						this.updateCounters(counters);
					}
				} catch (SynconeException e) {
					// Recorded on the DidUpdate event before rethrowing, so the event posted by
					// the closing finally carries the error.
					didUpdateEvent.getErrors().add(e);
					throw e;
				} finally {
					if (isOpen) this.closeDatabase();
				}
				EventBus.getDefault().post(new SynconeEvents.PackageLoaded(database));
				completeWithSuccess(null);
			} catch (final Exception e) {
				// A template offered as a package is still reported as an error, only without a
				// printed stack trace.
				if (!(e instanceof SynconeException.PackageIsTemplate)) {
					e.printStackTrace();
				}
				completeWithError(e, SyncMode.OFFLINE, null);
			} finally {
				if (zipFile != null) zipFile.dispose();
			}
		});
	}

	/** SYNCING */

	private synchronized void syncData(final JSONObject r, final long serverTid, final int fromN, final int totalN, final List<String> syncedGGUIDs) throws SynconeException {
		boolean isOpen = false;
		try {
			isOpen = this.openDatabase();

			final JSONArray users = r.optJSONArray("users");
			if (users != null) {
				// puts the current user at the beginning of the users list
				final User user = UserLoginManager.getUser(context);
				final List<JSONObject> usersList = new ArrayList<>();
				for (int i = 0; i < users.length(); i++) {
					final JSONObject userJson = users.optJSONObject(i);
					if (userJson != null) {
						if (user != null && userJson.optInt(Syncone.KEY_SO_UTENTI_ID, 0) == user.id) {
							usersList.add(0, userJson);
						} else {
							usersList.add(userJson);
						}
					}
				}
				if (!usersList.isEmpty()) {
					for (int i = 0; i < usersList.size(); i++) {
						try {
							// Each user is stamped with the sync's start tid.
							usersList.get(i).putOpt(Syncone.KEY_TID, serverTid);
							// the first user replaces the whole users table
							dbInsertUser(usersList.get(i), i == 0, TABLE_SO_UTENTI);
						} catch (final JSONException e) {
							didUpdateEvent.getErrors().add(new SynconeException("Cannot insert user", e));
						}
					}
				}
			}

			// CLEAN
			final JSONArray cleanTables = r.optJSONArray("clean_tables");
			if (cleanTables != null) {
				this.dbProcessCleanTables(cleanTables);
			}
			final JSONObject cleanFields = r.optJSONObject("clean_fields");
			if (cleanFields != null) {
				this.dbProcessCleanFields(cleanFields);
			}

			// TABELLE
			final JSONArray tables = r.optJSONArray("tables");
			if (tables != null) {
				this.dbUpdateTables(tables);
			}

			// CAMPI
			final JSONArray fields = r.optJSONArray("fields");
			if (fields != null) {
				this.dbUpdateFields(fields);
			}

			// DATI
			final JSONArray syncBox = r.optJSONArray("sync_box");
			if (syncBox != null) {
				// Server records are never queued back for upload, and listed fields are decrypted
				// on the way in.
				this.dbUpdateRecords(syncBox, false, fromN, totalN, true);
			}

			// SYNC_BOX
			if (!database.local) {
				if (syncedGGUIDs != null) {
					// svuota il sync_box dagli elementi mandati al server
					try {
						// Removes only the rows uploaded by this sync, all in one transaction.
						sqlite.beginTransaction();
						for (String g : syncedGGUIDs) {
							sqlite.delete(TABLE_SO_SYNC, KEY_GGUID + " = ?", new String[]{g});
						}
						sqlite.setTransactionSuccessful();
					} finally {
						sqlite.endTransaction();
					}
				}

				// clean_box maps each table name to an array of gguids to delete.
				final JSONObject cleanBox = r.optJSONObject("clean_box");
				if (cleanBox != null) {
					this.dbProcessCleanBox(cleanBox);
				}
			}

			// SYNC_COUNTERS
			try {
				// The counters were sent with the request, so they are dropped after every page; a
				// missing table is ignored.
				sqlite.delete(TABLE_SO_SYNC_COUNTERS, null, null);
			} catch (final Exception ignored) {
			}
		} catch (SynconeException e) {
			didUpdateEvent.getErrors().add(e);
			throw e;
		} finally {
			if (isOpen) this.closeDatabase();
		}
	}
	private void syncFiles(final SynconeZipFile zipFile, final JSONArray filesInfo) {
		// Each entry names a record gguid and an original file name. The zip entry is the gguid
		// plus that file's extension, and it is extracted into the database folder under the bare
		// gguid. Only gguids with no path component are accepted, so the target stays directly in
		// that folder. Successful extractions are queued for upload, with the flag true when type
		// is 1; failures are skipped silently.
		if (filesInfo != null && filesInfo.length() > 0) {
			JSONObject jsonFile;
			String gguid, extension;
			String fileName;
			final SynconeFileManager fileManager = this.getDatabase().fileManager(context);
			final File dbFolder = fileManager.getDatabaseFolder();
			final int tot = filesInfo.length();
			for (int i = 0; i < tot; i++) {
				jsonFile = filesInfo.optJSONObject(i);
				if (jsonFile != null) {
					try {
						// With fewer than 100 files every step is reported; otherwise only every
						// tenth, so 250 files post 0, 10, … 240 and then 250 of 250 at the end.
						if (tot < 100 || i % 10 == 0) {
							EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.SYNC_FILES, i, tot));
						}
						gguid = jsonFile.optString("gguidrif", "").trim();
						extension = FilenameUtils.getExtension(jsonFile.optString("filename", "")).trim();
						fileName = gguid + (StringUtils.isBlank(extension) ? "" : "." + extension);
						if (StringUtils.isNotBlank(gguid) && gguid.equals(FilenameUtils.getName(gguid))) {
							if (zipFile.extractFile(fileName, new File(dbFolder, gguid))) {
								fileManager.enqueueUploadForGGUID(context, gguid, jsonFile.optInt("type", 0) == 1);
							}
						}
					} catch (final Exception ignored) {}
				}
			}
			EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.SYNC_FILES, tot, tot));
		}
	}

	private void loadTemplateCreateSynconeSettings(final JSONObject totalJson) {
		// The template's whole data object becomes the JSON of the settings record with the fixed
		// gguid, written through updateRecords so it gets the usual stamps.
		if (totalJson.has("data")) {
            final JSONObject jsonSynconeSettings = totalJson.optJSONObject("data");
            if (jsonSynconeSettings != null) {
                final ContentValues cvSynconeSettings = new ContentValues();
                cvSynconeSettings.put(KEY_GGUID, Syncone.KEY_SO_SETTINGS_GGUID);
                cvSynconeSettings.put(Syncone.KEY_SO_SETTINGS_JSON, jsonSynconeSettings.toString());
                this.updateRecords(TABLE_SO_SETTINGS, Collections.singletonList(cvSynconeSettings));
            }
		}
	}
	private static void loadPackageSetRequiredToObjects(final JSONArray array, final long tid, final String username, final String userId) {
        // Mutates the package JSON in place. A cvalues string is parsed and stored back as an
        // object, so dbUpdateRecords finds it with optJSONObject. Objects without cvalues get only
        // tid and ut, and a cvalues string that is not JSON leaves that object partly stamped.
        if (array != null) {
            JSONObject o, v;
            for (int i = 0, n = array.length(); i < n; i++) {
                o = array.optJSONObject(i);
                if (o != null) {
                    try {
                        o.put(Syncone.KEY_TID, tid);
                        o.put(Syncone.KEY_UT, username);

                        if (o.has("cvalues")) {
                            v = o.optJSONObject("cvalues");
                            if (v == null) {
                                v = new JSONObject(o.getString("cvalues"));
                                o.put("cvalues", v);
                            }
                            v.put(Syncone.KEY_TID, tid);
                            v.put(Syncone.KEY_TIDC, tid);
                            v.put(Syncone.KEY_UT, username);
                            v.put(Syncone.KEY_UTC, username);
                            v.put(Syncone.KEY_UTA, userId);
                        }
                    } catch (final JSONException ignored) {}
                }
            }
        }
	}

	/** SYNCONE API */

	public ContentValues modelForTable(final String table, final String gguid) {
		// Goes through the five-argument overload, so the tid >= -1 filter and the default ind
		// order apply. LIKE matches ASCII letters ignoring case and treats % and _ as wildcards,
		// and a null gguid is searched as the text null. Returns the first match or null.
		final List<ContentValues> records = modelForTable(table, null, null, KEY_GGUID + " LIKE ?", new String[]{String.valueOf(gguid)});
		return !records.isEmpty() ? records.get(0) : null;
	}
	public List<ContentValues> modelForTable(final String table, final String[] fields, final String field, final boolean ascending,
									 final String selection, final String[] selectionArgs) {
		// Single-column order; ascending applies to that column.
		return modelForTable(table, fields, field, ascending, selection, selectionArgs, null);
	}
	public List<ContentValues> modelForTable(final String table, final String[] fields, final String field, final boolean ascending,
											 final String selection, final String[] selectionArgs, final String[] groupBy) {
		// A null field means no sort column, which falls back to ind ascending; ascending is
		// wrapped as the only direction entry.
		return recordsOfTable(table, fields, -1, field != null ? new String[]{field} : null, new Boolean[]{ascending}, selection, selectionArgs, groupBy);
	}
	public List<ContentValues> modelForTable(final String table, final String[] fields, final ListOrderedMap<String, Boolean> orderBy,
											 final String selection, final String[] selectionArgs) {
		// Same query with the sort described by an ordered map; groupBy is null.
		return modelForTable(table, fields, orderBy, selection, selectionArgs, null);
	}
	public List<ContentValues> modelForTable(final String table, final String[] fields, final ListOrderedMap<String, Boolean> orderBy,
											 final String selection, final String[] selectionArgs, final String[] groupBy) {
		// The map keeps insertion order, so keys become sort columns in the order they were put,
		// each with its mapped direction.
		return recordsOfTable(table, fields, -1, orderBy != null ? orderBy.keyList().toArray(new String[0]) : null,
				orderBy != null ? orderBy.valueList().toArray(new Boolean[0]) : null, selection, selectionArgs, groupBy);
	}
	public List<ContentValues> modelForTableOrderBy(final String table, final String[] fields, final String orderBy, final String selection,
									 final String[] selectionArgs) {
		// orderBy is used as raw SQL; blank falls back to ind ascending.
		return recordsOfTableOrderBy(table, fields, -1, orderBy, selection, selectionArgs, null);
	}

	public List<ContentValues> modelForQuery(final String query) {
		// Runs the query with no bound arguments.
		return modelForQuery(query, null);
	}
	public synchronized List<ContentValues> modelForQuery(final String query, final String[] selectionArgs) {
		boolean isOpen = false;
		try {
			// Runs arbitrary SQL; an SQLException yields an empty list, and the file is opened and
			// closed around the call.
			isOpen = this.openDatabase();
			return toList(sqlite.rawQuery(query, selectionArgs));
		} catch (final SQLException e) {
			return new ArrayList<>();
		} finally {
			if (isOpen) this.closeDatabase();
		}
	}
	public synchronized boolean modelHasRecords(final String table, final String selection, final String[] selectionArgs) {
		boolean isOpen = false;
		try {
			isOpen = this.openDatabase();
			// Fetches at most one gguid. Errors such as a missing table yield false, which the
			// migrations in updateDatabase rely on.
			final Cursor c = sqlite.query(table, new String[]{Syncone.KEY_GGUID}, selection, selectionArgs, null, null, null, "1");
			final boolean hasRecords = c.getCount() > 0;
			c.close();
			return hasRecords;
		} catch (final SQLException e) {
			return false;
		} finally {
			if (isOpen) this.closeDatabase();
		}
	}

	private List<ContentValues> recordsOfTable(final String table, final String[] fields, final long tid) {
		// Only the tid lower bound is applied, with ind as the sort.
		return recordsOfTable(table, fields, tid, null, null, null, null, null);
	}
	private List<ContentValues> recordsOfTable(
			final String table, final String[] fields,
			final long tid,
			final String[] orderBy, final Boolean[] orderAcs,
			final String selection, final String[] selectionArgs,
			final String[] groupBy) {
		// Each sort column is backtick-quoted unless it already contains a backtick, collated
		// LOCALIZED, and sorted DESC only where orderAcs holds false at that index; missing
		// entries mean ASC. Example: columns name and date with orderAcs {false} give `name`
		// COLLATE LOCALIZED DESC, `date` COLLATE LOCALIZED ASC.
		String orderByClause = "";
		if (orderBy != null && orderBy.length > 0) {
			for (int i = 0; i < orderBy.length; i++) {
				orderByClause += String.format("%s COLLATE LOCALIZED %s",
						orderBy[i].contains("`") ? orderBy[i] : "`" + orderBy[i] + "`",
						i < orderAcs.length && !orderAcs[i] ? "DESC" : "ASC");
				if (i < orderBy.length - 1) {
					orderByClause += ", ";
				}
			}
		} else {
			orderByClause = "`"+Syncone.KEY_IND+"` ASC";
		}
		return recordsOfTableOrderBy(table, fields, tid, orderByClause, selection, selectionArgs, groupBy);
	}
	private synchronized List<ContentValues> recordsOfTableOrderBy(final String table, final String[] fields,
												   final long tid, final String orderBy,
												   final String selection, final String[] selectionArgs, final String[] groupBy) {
		// Group columns are joined with commas; an empty or null array means no GROUP BY.
		final String groupByClause = groupBy != null && groupBy.length > 0 ?
				org.apache.commons.lang3.StringUtils.join(groupBy, ", ") : null;

		final String orderByClause = StringUtils.defaultIfBlank(orderBy, "`"+Syncone.KEY_IND+"` ASC");
		// The tid bound is always the first argument, and the caller's selection is wrapped after
		// it. Example: selection a = ? with args {x} and tid 5 becomes (tid >= ?) AND (a = ?) with
		// args {5, x}.
		final String[] selectionArgsFull = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		selectionArgsFull[0] = String.valueOf(tid);
		if (selectionArgs != null)
			System.arraycopy(selectionArgs, 0, selectionArgsFull, 1, selectionArgs.length);
		String selectionClause = StringUtils.isNotBlank(selection) ? ("(" + Syncone.KEY_TID + " >= ?)") + String.format(" AND (%s)", selection) : "(" + Syncone.KEY_TID + " >= ?)";
		boolean isOpen = false;
		try {
			isOpen = this.openDatabase();
			// SQL errors and cursor state errors both yield an empty list, so callers cannot tell
			// a missing table from no matches.
			return toList(sqlite.query(table, fields, selectionClause, selectionArgsFull, groupByClause, null, orderByClause));
		} catch (final SQLException e) {
			return new ArrayList<>();
		} catch (final IllegalStateException e) {
			return new ArrayList<>();
		} finally {
			if (isOpen) this.closeDatabase();
		}
	}

	public static ContentValues getFirst(List<ContentValues> modelForTable) {
		// Null for an empty list.
		return modelForTable.isEmpty() ? null : modelForTable.get(0);
	}

	public boolean updateRecords(final String table, final List<ContentValues> records) {
		// Turns each row into a queued insert command and applies it through dbUpdateRecords,
		// which queues it for upload only on remote databases. Every row gets the current tid and
		// user name; uta, utc and tidc are filled only when blank or zero, so the creator is kept.
		// Rows that fail conversion are logged on the DidUpdate event and skipped, and false is
		// returned only when dbUpdateRecords throws.
		final ContentValues cvUser = getUserInfo();
		final String username = cvUser.getAsString(KEY_SO_UTENTI_NAME);
		final String utaDefault = cvUser.getAsString(KEY_SO_UTENTI_ID);
		final long tid = SynconeUtils.getTidNow();
		final JSONArray records2Update = new JSONArray();
		for (final ContentValues senseRecord : records) {
			try {
				JSONObject cvalues;
				final JSONObject record = SynconeJSONUtils.toJSONObject(senseRecord);
				record.put(KEY_TID, tid);
				record.put(KEY_UT, username);
				if (StringUtils.isBlank(record.optString(KEY_UTA))) {
					record.put(KEY_UTA, utaDefault);
				}
				if (StringUtils.isBlank(record.optString(KEY_UTC))) {
					record.put(KEY_UTC, username);
				}
				if (record.optLong(KEY_TIDC) == 0L) {
					record.put(KEY_TIDC, tid);
				}
				// Copied before the command keys are added, so cvalues holds just the row's
				// columns and stamps.
				cvalues = new JSONObject(record.toString());
				record.put(KEY_SO_SYNC_TBL_NAME, table);
				record.put(KEY_SO_SYNC_COMMAND, "insert");
				record.put(KEY_SO_SYNC_COMMAND_VALUES, cvalues);

				records2Update.put(record);
			} catch (final JSONException e) {
				didUpdateEvent.getErrors().add(new SynconeException("JSON error while creating syncbox record", e));
			}
		}
		try {
			dbUpdateRecords(records2Update, !database.local, 0, 0, false);
			return true;
		} catch (final SynconeException e) {
			Timber.e(e);
			didUpdateEvent.getErrors().add(e);
			return false;
		}
	}
	public synchronized void updateCounters(final List<ContentValues> counters) {
		// Creates so_sync_counters first, since older files can lack it. Rows are replaced by
		// gguid and stamped with tid 0.
		boolean isOpen = false;
		isOpen = this.openDatabase();
		sqlite.execSQL(CREATE_TABLE_SO_SYNC_COUNTERS);
		ContentValues newCounter;
		for (ContentValues counter : counters) {
			newCounter = new ContentValues();
			newCounter.put(KEY_GGUID, counter.getAsString(KEY_GGUID));
			newCounter.put(KEY_TID, 0L);
			newCounter.put(KEY_SO_COUNTERS_VALUE, counter.getAsString(KEY_SO_COUNTERS_VALUE));
			newCounter.put(KEY_SO_COUNTERS_MASK, counter.getAsString(KEY_SO_COUNTERS_MASK));
			newCounter.put(KEY_SO_COUNTERS_LABEL, counter.getAsString(KEY_SO_COUNTERS_LABEL));
			sqlite.replace(TABLE_SO_SYNC_COUNTERS, null, newCounter);
		}
		if (isOpen) this.closeDatabase();
	}

	public boolean killRecords(final String table, final List<ContentValues> records) {
		// Each row becomes a delete command whose cvalues holds only the gguid. Stamped now, it
		// removes the stored row unless that row carries a later tid, and on remote databases the
		// delete is queued for upload.
		final String username = getUserInfo().getAsString(KEY_SO_UTENTI_NAME);
		final long tid = SynconeUtils.getTidNow();
		final JSONArray records2Update = new JSONArray();
		for (final ContentValues senseRecord : records) {
			try {
				JSONObject record, cvalues;
				cvalues = new JSONObject();
				cvalues.put(KEY_GGUID, senseRecord.getAsString(KEY_GGUID));
				record = SynconeJSONUtils.toJSONObject(senseRecord);
				record.put(KEY_TID, tid);
				record.put(KEY_UT, username);
				record.put(KEY_SO_SYNC_TBL_NAME, table);
				record.put(KEY_SO_SYNC_COMMAND, "delete");
				record.put(KEY_SO_SYNC_COMMAND_VALUES, cvalues);
				records2Update.put(record);
			} catch (final JSONException e) {
				didUpdateEvent.getErrors().add(new SynconeException("JSON error while creating syncbox record", e));
			}
		}
		try {
			dbUpdateRecords(records2Update, !database.local, 0, 0, false);
			return true;
		} catch (final SynconeException e) {
			Timber.e(e);
			didUpdateEvent.getErrors().add(e);
			return false;
		}
	}
	/**
	 * Creates a new table in Syncone with the provided tableName, by adding a
	 * record to the Syncone so_tables system table. Will not
	 * register a new table if it's already registered on Syncone. It will not
	 * check for tables which have been already created without being registered
	 * on Syncone.
	 *
	 * @param tableName
	 * @return false if the table record could not be created
	 */
	public boolean createTable(final String tableName) {
		// Checks only the registry; a registered name is left alone and still returns true. A new
		// record comes from buildTableJSON, and dbUpdateTables creates the SQLite table if needed.
		boolean isOpen = false;
		try {
			isOpen = this.openDatabase();
			if (!this.tableExists(tableName)) {
				final JSONArray tables = new JSONArray();
				tables.put(this.buildTableJSON(tableName));
				this.dbUpdateTables(tables);
			}
		} catch (final Exception e) {
			Timber.e(e);
			didUpdateEvent.getErrors().add(new SynconeException("Cannot create table record", e));
			return false;
		} finally {
			if (isOpen) this.closeDatabase();
		}
		return true;
	}
	/**
	 * Creates a new field in Syncone with the provided tableName, fieldName and
	 * fieldType, by adding a record to the Syncone so_fields system table.
	 * Will not register a new field if it's already registered on Syncone.
	 * The provided options override the default field values.
	 *
	 * @param tableName
	 * @param fieldName
	 * @param fieldType
	 * @param options
	 * @return false if the field record could not be created
	 */
	public boolean createField(final String tableName, final String fieldName,
							   final int fieldType, final ContentValues options) {
		// A new field is placed one past the highest ind registered for its table, or at 1 when
		// there is none; for example, a table whose highest ind is 7 gets 8. Option values
		// override the builder defaults key by key, and an existing field returns true unchanged.
		boolean isOpen = false;
		try {
			isOpen = this.openDatabase();
			if (!this.fieldExists(tableName, fieldName)) {
				final ContentValues lastFieldCV = getFirst(modelForTable(
						TABLE_SO_FIELDS, new String[]{KEY_IND}, KEY_IND, false,
						KEY_SO_FIELDS_NOMETABELLA + " = ? COLLATE NOCASE",
						new String[]{tableName}));
				final int lastIndex = lastFieldCV != null ? lastFieldCV.getAsInteger(KEY_IND) : 0;
				final JSONArray fields = new JSONArray();
				final JSONObject field = this.buildFieldJSON(tableName,
						fieldName, fieldType, lastIndex + 1);
				if (options != null) {
					for (final Map.Entry<String, Object> option : options.valueSet()) {
						field.put(option.getKey(), option.getValue());
					}
				}
				fields.put(field);
				this.dbUpdateFields(fields);
			}
		} catch (final Exception e) {
			Timber.e(e);
			didUpdateEvent.getErrors().add(new SynconeException("Cannot create field record", e));
			return false;
		} finally {
			if (isOpen) this.closeDatabase();
		}
		return true;
	}
	/**
	 * Execute the provided fields updates as records changes in Syncone system
	 * tables, for example for permissions manipulation.
	 *
	 * @param fields
	 * @return false if the fields could not be updated
	 */
	public boolean updateFields(final List<ContentValues> fields) {
		// Each entry is stamped now so that dbUpdateFields replaces the stored row, whose tid must
		// be strictly lower. The old row is deleted and the new one is built only from keys
		// present in the JSON, so entries must carry the full definition; absent keys are stored
		// as empty text. Entries that fail conversion are skipped.
		final long tid = SynconeUtils.getTidNow();
		final String ut = this.getUserInfo().getAsString(KEY_SO_UTENTI_NAME);
		JSONObject temp;
		final JSONArray fieldsJSON = new JSONArray();
		for (ContentValues field : fields) {
			try {
				temp = SynconeJSONUtils.toJSONObject(field);
				temp.put(Syncone.KEY_TID, tid);
				temp.put(Syncone.KEY_UT, ut);
				fieldsJSON.put(temp);
			} catch (final JSONException ignored) {}
		}
		try {
			this.dbUpdateFields(fieldsJSON);
			return true;
		} catch (final SynconeException e) {
			Timber.e(e);
			return false;
		}
	}
	public boolean tableExists(final String tableName) {
		// Registry lookup ignoring case; it does not check whether the SQLite table exists.
		return this.modelHasRecords(TABLE_SO_TABLES, KEY_SO_TABLES_NOMETABELLA
											+ " = ? COLLATE NOCASE", new String[]{tableName});
	}
	public boolean fieldExists(final String tableName, final String fieldName) {
		// Same registry lookup for a table and field name pair.
		return this.modelHasRecords(TABLE_SO_FIELDS, KEY_SO_FIELDS_NOMETABELLA
												+ " = ? COLLATE NOCASE AND " + KEY_SO_FIELDS_NOMECAMPO
												+ " = ? COLLATE NOCASE", new String[]{tableName,
				fieldName});
	}
	private JSONObject buildTableJSON(final String tableName) throws JSONException {
		// Defaults for a new table record: a random gguid, tid now, all permissions 1, syncyes set
		// to the full bitmask, param with TTYPE 0, and both labels set to the table name.
		final JSONObject obj = new JSONObject();
		obj.put(Syncone.KEY_GGUID, SynconeUtils.randomGguid());
		obj.put(Syncone.KEY_TID, SynconeUtils.getTidNow());
		obj.put(Syncone.KEY_ELI, 0);
		obj.put(Syncone.KEY_ARC, 0);
		obj.put(Syncone.KEY_UT, getUserInfo().getAsString(KEY_SO_UTENTI_NAME));
		obj.put(KEY_VISUALIZZABILE, 1);
		obj.put(KEY_ELIMINABILE, 1);
		obj.put(KEY_EDITABILE, 1);
		obj.put(KEY_SO_TABLES_NOMETABELLA, tableName);
		obj.put(KEY_SO_TABLES_SCARICA_SI, DEFAULT_MAX_BITMASK);
		obj.put(KEY_SO_TABLES_SCARICA_SEL, 0);
		obj.put(KEY_SO_TABLES_PARAMETRI, "{\"TTYPE\":0}");
		obj.put(KEY_SO_TABLES_ETICHETTA, tableName);
		obj.put(KEY_SO_TABLES_ET_NUOVO, tableName);
		return obj;
	}
	private JSONObject buildFieldJSON(final String tableName, final String fieldName, final int fieldType, final int fieldInd) throws JSONException {
		// Defaults for a new field record: tid now, all permissions 1, column width 200, ofsystem
		// 1, and empty JSON objects for param, expression and style.
		final JSONObject obj = new JSONObject();
		obj.put(Syncone.KEY_GGUID, SynconeUtils.randomGguid());
		obj.put(Syncone.KEY_TID, SynconeUtils.getTidNow());
		obj.put(Syncone.KEY_ELI, 0);
		obj.put(Syncone.KEY_ARC, 0);
		obj.put(Syncone.KEY_UT, getUserInfo().getAsString(KEY_SO_UTENTI_NAME));
		obj.put(Syncone.KEY_IND, fieldInd);
		obj.put(KEY_VISUALIZZABILE, 1);
		obj.put(KEY_ELIMINABILE, 1);
		obj.put(KEY_EDITABILE, 1);
		obj.put(KEY_SO_FIELDS_NOMETABELLA, tableName);
		obj.put(KEY_SO_FIELDS_NOMECAMPO, fieldName);
		obj.put(KEY_SO_FIELDS_TIPOCAMPO, fieldType);
		obj.put(KEY_SO_FIELDS_VISUALIZZACOLONNA, 0);
		obj.put(KEY_SO_FIELDS_LARGHEZZACOLONNA, 200);
		obj.put(KEY_SO_FIELDS_OBBLIGATORIO, 0);
		obj.put(KEY_SO_FIELDS_PARAMETRI, "{}");
		obj.put(KEY_SO_FIELDS_DIBASE, 1);
		obj.put(KEY_SO_FIELDS_ESPRESSIONE, "{}");
		obj.put(KEY_SO_FIELDS_STILE, "{}");
		obj.put(KEY_SO_FIELDS_INDICEPANNELLO, 0);
		obj.put(KEY_SO_FIELDS_INDICECOLONNA, 0);
		return obj;
	}

	/** USERS */

	public synchronized ContentValues getUserInfo() {
		// Loaded once per instance, so later changes to the users table are not seen here. Local
		// databases read so_local_users for id 1 or user admin; remote ones read so_users for the
		// logged user's id, or the admin fallback when nobody is logged. The newest tid wins. With
		// no match, a placeholder with categories 0, id 0 and param {} is cached, with no user
		// name.
		if (currentUserInfo == null) {
			boolean isOpen = false;
			isOpen = this.openDatabase();
			final String fromTable = database.local ? Syncone.TABLE_SO_UTENTI_LOCALI : Syncone.TABLE_SO_UTENTI;
			final String[] fields = new String[]{KEY_GGUID, KEY_TID, KEY_SO_UTENTI_NAME, KEY_SO_UTENTI_PASSWORD,
					KEY_SO_UTENTI_PARAMETRI, KEY_SO_UTENTI_CATEGORIE, KEY_SO_UTENTI_ID, KEY_SO_UTENTI_TOKEN};
			final User user = UserLoginManager.getUser(context);
			final String selection = getDatabase().local ? "id = 1 OR username = 'admin'" :
									(user != null ? "id = " + user.id : "id = 1 OR username = 'admin'");
			final List<ContentValues> users = toList(sqlite.query(fromTable, fields, selection, null, null, null, "tid DESC", "1"));
			if (!users.isEmpty()) {
				currentUserInfo = users.get(0);
			} else {
				currentUserInfo = new ContentValues();
				currentUserInfo.put(KEY_SO_UTENTI_CATEGORIE, 0L);
				currentUserInfo.put(KEY_SO_UTENTI_ID, 0);
				currentUserInfo.put(KEY_SO_UTENTI_PARAMETRI, "{}");
			}
			if (isOpen) this.closeDatabase();
		}
		return currentUserInfo;
	}
	public long getUserPermission() {
		// Categories are stored as integers, so toCV yields a Long here; the placeholder also
		// holds a long.
		return getUserInfo().getAsLong(KEY_SO_UTENTI_CATEGORIE);
	}
	public boolean isUserAllowed(final long requiredPermission) {
		// True when any required bit is granted. Example: required 6 with categories 1 gives 0, so
		// false; with DEFAULT_MAX_BITMASK it gives 6, so true.
		return (requiredPermission & getUserPermission()) != 0;
	}
	public boolean hasAdminSettings() {
		// Admin comes from the database flag or the user's is_admin param; the force-as-guest
		// setting blocks it only for remote databases. hasUserSettings does the same with is_user.
		final Database database = getDatabase();
		return (database.admin || SynconeJSONUtils.optTruthy(getUserParamsOrEmpty(), "is_admin"))
				&& (database.local || !context.getResources().getBoolean(R.bool.config_force_as_guest));
	}
	public boolean hasUserSettings() {
		final Database database = getDatabase();
		return (database.admin || SynconeJSONUtils.optTruthy(getUserParamsOrEmpty(), "is_user"))
				&& (database.local || !context.getResources().getBoolean(R.bool.config_force_as_guest));
	}
	public JSONObject getUserParamsOrEmpty() {
		// A param that is not JSON, or is missing, yields an empty object.
		try {
			return new JSONObject(getUserInfo().getAsString(Syncone.KEY_SO_UTENTI_PARAMETRI));
		} catch (final JSONException e) {
			return new JSONObject();
		}
	}
	public synchronized int getUsersCount() {
		// Counts users whose eli is 0 in the table that matches the database kind.
		boolean isOpen = false;
		isOpen = this.openDatabase();
		final String fromTable = database.local ? Syncone.TABLE_SO_UTENTI_LOCALI : Syncone.TABLE_SO_UTENTI;
		final Cursor c = sqlite.query(fromTable, new String[]{Syncone.KEY_GGUID}, Syncone.KEY_ELI + " = 0", null, null, null, null);
		final int n = c.getCount();
		c.close();
		if (isOpen) this.closeDatabase();
		return n;
	}
	public void createLocalUserAdmin(final boolean allPermissions) throws SynconeException {
		// Builds the local admin with id 1, user name and password admin, and both is_user and
		// is_admin set; categories are the full bitmask only when asked, else 1. Replace true
		// empties so_local_users first.
		try {
			JSONObject user = new JSONObject();
			user.put(Syncone.KEY_GGUID, UUID.randomUUID().toString());
			user.put(Syncone.KEY_TID, SynconeUtils.getTidNow());
			user.put(Syncone.KEY_ELI, 0);
			user.put(Syncone.KEY_ARC, 0);
			user.put(Syncone.KEY_UT, "admin");
			user.put(Syncone.KEY_IND, 0);
			user.put(Syncone.KEY_SO_UTENTI_NAME, "admin");
			user.put(Syncone.KEY_SO_UTENTI_PASSWORD, "admin");
			user.put(Syncone.KEY_SO_UTENTI_PARAMETRI, "{\"is_user\": 1, \"is_admin\": 1}");
			user.put(Syncone.KEY_SO_UTENTI_CATEGORIE, allPermissions ? DEFAULT_MAX_BITMASK : 1L);
			user.put(Syncone.KEY_SO_UTENTI_ID, 1);
			user.put(Syncone.KEY_SO_UTENTI_TOKEN, "");
			dbInsertUser(user, true, TABLE_SO_UTENTI_LOCALI);
		} catch (JSONException ignored) {}
	}

	/** SYNCONE STATUS */

	public synchronized ContentValues getStatus() {
		// Reads the row inserted by createDatabase; an empty table makes get(0) throw.
		boolean isOpen = false;
		isOpen = this.openDatabase();
		final List<ContentValues> cvs = toList(sqlite.query(Syncone.TABLE_SO_STATUS, null, null, null, null, null, null));
		ContentValues status = cvs.get(0);
		if (isOpen) this.closeDatabase();
		return status;
	}
	public long getStatusTidInternal() {
		// Returns 0 for a missing file without opening it, because opening would create the file.
		if (this.exists()) {
			return getStatus().getAsLong(Syncone.KEY_SO_STATUS_TID_INTERNAL);
		}
		return 0;
	}
	public Date getStatusDateInternal() {
		// Null when no sync has completed, since tid_internal is still 0.
		final long tidStatus = getStatusTidInternal();
		return tidStatus > 0 ? SynconeUtils.getDateFromTidUTC(tidStatus) : null;
	}
	public synchronized void setStatus(final ContentValues status) {
		boolean isOpen = false;
		isOpen = this.openDatabase();
		// Updates every row, so it relies on so_status holding exactly one.
		sqlite.update(Syncone.TABLE_SO_STATUS, status, null, null);
		if (isOpen) this.closeDatabase();
	}

	/** SYNCONE SETTINGS */

	public synchronized ContentValues getSynconeSettingsRecord() {
		// Prefers the record with the fixed settings gguid, then the newest so_settings row by
		// tid, else null.
		boolean isOpen = false;
		isOpen = this.openDatabase();
		ContentValues settings = modelForTable(Syncone.TABLE_SO_SETTINGS, Syncone.KEY_SO_SETTINGS_GGUID);
		if (settings == null) {
			settings = getFirst(modelForQuery("SELECT * FROM "+TABLE_SO_SETTINGS+" ORDER BY "+KEY_TID+" DESC"));
		}
		if (isOpen) this.closeDatabase();
		return settings;
	}

	public JSONObject getSynconeSettings() {
		// A missing record, a missing param column or invalid JSON all yield an empty object, so a
		// later getString on it throws JSONException.
		try {
			final ContentValues synconeSettingsRecord = getSynconeSettingsRecord();
			if (synconeSettingsRecord == null) {
				throw new JSONException("No record found in so_settings");
			} else if (!synconeSettingsRecord.containsKey(Syncone.KEY_SO_SETTINGS_JSON)) {
				throw new JSONException("No param field found in so_settings record");
			}
			return new JSONObject(synconeSettingsRecord.getAsString(Syncone.KEY_SO_SETTINGS_JSON));
		} catch (final JSONException ignored) {
			return new JSONObject();
		}
	}

	/** utils */

	public static String decrypt(final String base64) {
		// Blank input yields an empty string. Otherwise the text is Base64 decoded and decrypted
		// with DESede in ECB mode with ISO 10126 padding; crypto and encoding errors are logged
		// and also yield an empty string.
		try {
			if (org.apache.commons.lang3.StringUtils.isBlank(base64)) return "";
			final Cipher cipher = Cipher.getInstance("DESede/ECB/ISO10126Padding");
			final SecretKeySpec key = new SecretKeySpec(
					ENCRYPTION_KEY.getBytes("UTF-8"), "DESede");
			cipher.init(Cipher.DECRYPT_MODE, key);
			final byte[] bytes = cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
			return new String(bytes, "UTF-8");
		} catch (final GeneralSecurityException ex) {
			Timber.e(ex);
		} catch (final UnsupportedEncodingException ex) {
			Timber.e(ex);
		}
		return "";
	}
	private String downloadStringFromURL(final String strUrl, final JSONObject json, final boolean canCallProgress)
			throws IOException {
		String data;
		// A non-null json makes this a POST with that body as application/json; null makes it a
		// GET. A non-success status makes getInputStream throw IOException.
		final HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			connection.setConnectTimeout(Syncone.SYNC_TIMEOUT_MS);
			connection.setReadTimeout(Syncone.SYNC_TIMEOUT_MS);
			if (json != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream())) {
					outputStreamWriter.write(json.toString());
					outputStreamWriter.flush();
				}
			}
			final InputStream inputStream = connection.getInputStream();
			try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8")) {
				// Reads UTF-8 in 8192-character chunks until read returns no characters.
				final char[] inputBuffer = new char[1024 * 8];
				int charRead;
				final int contentLength = connection.getContentLength();
				final StringBuffer totalStringBuffer = new StringBuffer();
				int totalCharRead = 0;
				while ((charRead = inputStreamReader.read(inputBuffer)) > 0) {
					// REQUEST_SENT is posted when the first chunk arrives, then REQUEST_RECEIVING
					// after each chunk, with characters read against the Content-Length header,
					// which counts bytes and is -1 when unknown.
					if (totalCharRead == 0 && canCallProgress) {
						EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.REQUEST_SENT));
					}
					totalStringBuffer.append(inputBuffer, 0, charRead);
					totalCharRead += charRead;
					if (canCallProgress) {
						EventBus.getDefault().post(new SynconeEvents.Progress(
								SynconeEvents.Progress.Step.REQUEST_RECEIVING, totalCharRead, contentLength));
					}
				}
				data = totalStringBuffer.toString();
			}
			return data;
		} finally {
			// The connection is released on success and on failure.
			connection.disconnect();
		}
	}
	public Uri.Builder prepareURL(final String action) {
		// Base URL from resources plus action, database name, platform, device, system, language
		// and easy flag; the login token is added only when a user is logged in.
		final Uri.Builder builder = Uri.parse(context.getString(R.string.config_sync_url)).buildUpon();
		builder.appendQueryParameter("action", action);
		builder.appendQueryParameter("db", database.name);
		builder.appendQueryParameter("dos", "Android");
		builder.appendQueryParameter("dmodel", StringUtils.defaultIfBlank(getDeviceName(), "N/A"));
		builder.appendQueryParameter("system", context.getString(R.string.config_system));
		builder.appendQueryParameter("lang", context.getString(R.string.LANG));
		builder.appendQueryParameter("easy", context.getResources().getBoolean(R.bool.config_easy_version) ? "1" : "0");
		final User user = UserLoginManager.getUser(context);
		if (user != null) {
			builder.appendQueryParameter("token", user.token);
		}
		return builder;
	}
	private static String getDeviceName() {
		// Avoids repeating the maker: manufacturer Maker with model Maker Z gives Maker Z,
		// manufacturer Maker with model Z gives Maker Z, and an unknown manufacturer gives the
		// model alone.
		String manufacturer = Build.MANUFACTURER.trim();
		String model = Build.MODEL.trim();
		if (StringUtils.startsWithIgnoreCase(model, manufacturer) || manufacturer.equalsIgnoreCase("unknown")) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	private void completeWithSuccess(final SynconeEventsAction onSuccess) {
		// Posts Complete(true), then the Success event prepared by syncRemote with its collected
		// changes, or a fresh one; the field is cleared afterwards.
		SynconeAutoSync.reset();
		EventBus.getDefault().post(new SynconeEvents.Complete(true));
		EventBus.getDefault().post(successEvent == null ? new SynconeEvents.Success(database, onSuccess) : successEvent);
		successEvent = null;
	}
	private void completeWithError(final int error, final SyncMode mode, final SynconeEventsAction onError) {
		// Complete(false) is posted before the Error event, in the same order as on success.
		EventBus.getDefault().post(new SynconeEvents.Complete(false));
		EventBus.getDefault().post(new SynconeEvents.Error(error, mode, onError));
	}
	private void completeWithError(final Exception exception, final SyncMode mode, final SynconeEventsAction onError) {
		EventBus.getDefault().post(new SynconeEvents.Complete(false));
		EventBus.getDefault().post(new SynconeEvents.Error(exception, mode, onError));
	}

	/** DATABASE ENGINE */

	private void dbInsertUser(final JSONObject user, final boolean replace, final String tableName) throws SynconeException {
		// Replace true empties the whole table; otherwise only rows whose gguid matches by LIKE
		// are removed. Every column is copied as a string, so a missing key is stored as empty
		// text. An insert failure becomes a SynconeException, and the file is closed in either
		// case.
		boolean isOpen = this.openDatabase();
		didUpdateEvent.getTablesNames().add(tableName);
		if (!replace) {
			sqlite.delete(tableName, KEY_GGUID + " LIKE (?)", new String[]{user.optString(Syncone.KEY_GGUID, "")});
		} else {
			sqlite.delete(tableName, null, null);
		}
		final ContentValues rRecord = new ContentValues();
		for (String key : Syncone.OVERALL_REQUIRED_KEYS) {
			rRecord.put(key, user.optString(key));
		}
		for (String key : Syncone.UTENTI_OTHER_KEYS) {
			rRecord.put(key, user.optString(key));
		}
		try {
			sqlite.insertOrThrow(tableName, null, rRecord);
		} catch (Exception e) {
			throw new SynconeException("Error inserting user: " + user.optString(Syncone.KEY_GGUID, ""), e);
		} finally {
			if (isOpen) this.closeDatabase();
		}
	}
	private void dbUpdateTable(JSONObject table) throws SynconeException {
		// Wraps a single table record for dbUpdateTables.
		final JSONArray tables = new JSONArray();
		tables.put(table);
		dbUpdateTables(tables);
	}
	private void dbUpdateTables(JSONArray tables) throws SynconeException {
		// Applies all table records in one transaction, so any failure rolls back the whole batch.
		// A registered name is replaced only when its newest stored tid is strictly lower: stored
		// 100 with incoming 120 is replaced, incoming 100 is skipped. An unregistered name also
		// gets its SQLite table. Names match ignoring case.
		boolean isOpen = this.openDatabase();
		boolean shouldInsert;

		sqlite.beginTransaction();
		final int toProcess = tables.length();
		try {
			for (int i = 0; i < toProcess; i++) {
				EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.SYNC_TABLES, i, toProcess));
				shouldInsert = false;
				final JSONObject table = tables.getJSONObject(i);
				// KEY_SO_SYNC_TBL_NAME and KEY_SO_TABLES_NOMETABELLA are both tablename, so either
				// reads the same value.
				final String tableName = table.getString(Syncone.KEY_SO_SYNC_TBL_NAME);
				final List<ContentValues> records = toList(sqlite.query(Syncone.TABLE_SO_TABLES, new String[]{KEY_TID},
						Syncone.KEY_SO_SYNC_TBL_NAME + " = ? COLLATE NOCASE",
						new String[]{tableName}, null, null, KEY_TID + " DESC"));
				if (!records.isEmpty()) {
					final ContentValues firstRecord = records.get(0);
					if (firstRecord.getAsLong(Syncone.KEY_TID) < table.getLong(Syncone.KEY_TID)) {
						sqlite.delete(Syncone.TABLE_SO_TABLES, Syncone.KEY_SO_SYNC_TBL_NAME + " = ? COLLATE NOCASE",
								new String[]{tableName});
						didUpdateEvent.getTablesNames().add(Syncone.TABLE_SO_TABLES);
						didUpdateEvent.getTablesNames().add(tableName);
						shouldInsert = true;
					}
				} else {
					// IF NOT EXISTS leaves an existing unregistered table as it is, without
					// checking its columns; backticks are stripped from the name rather than
					// escaped.
					sqlite.execSQL(String.format("CREATE TABLE IF NOT EXISTS `%s` (%s, %s)", table
							.getString(KEY_SO_TABLES_NOMETABELLA).replace("`", ""),
							Syncone.OVERALL_REQUIRED_BLOCK,
							Syncone.TABLES_REQUIRED_BLOCK));
					shouldInsert = true;
					didUpdateEvent.getTablesNames().add(tableName);
				}
				if (shouldInsert) {
					final ContentValues rRecord = new ContentValues();
					for (String key : Syncone.OVERALL_REQUIRED_KEYS) {
						rRecord.put(key, table.optString(key));
					}
					for (String key : Syncone.FIELDS_PERMISSION_KEYS) {
						rRecord.put(key, table.optString(key));
					}
					for (String key : Syncone.TABLE_OTHER_KEYS) {
						rRecord.put(key, table.optString(key));
					}
					try {
						sqlite.insertOrThrow(Syncone.TABLE_SO_TABLES, null, rRecord);
						didUpdateEvent.getTablesNames().add(Syncone.TABLE_SO_TABLES);
						didUpdateEvent.getTablesNames().add(tableName);
					} catch (final SQLException e) {
						throw new SynconeException("Error inserting table: " + table.toString(), e);
					}
				}
			}
			// Final progress reports the full count only after a successful batch.
			sqlite.setTransactionSuccessful();
			EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.SYNC_TABLES, toProcess, toProcess));
		} catch (Exception e) {
			if (e instanceof SynconeException) throw (SynconeException) e;
			throw new SynconeException("Error updating tables", e);
		} finally {
			sqlite.endTransaction();
			if (isOpen) this.closeDatabase();
		}
	}
	private void dbUpdateFields(JSONArray fields) throws SynconeException {
		// Applies field records in one transaction. Table names come from sqlite_master, read once
		// and matched with exact case, and a field whose table is absent is recorded as an error
		// and skipped rather than thrown. A registered field is replaced only when strictly older.
		boolean isOpen = this.openDatabase();
		boolean shouldInsert;

		sqlite.beginTransaction();
		final Set<String> existingTableNames = new HashSet<>();
		for (ContentValues tableRecord : toList(sqlite.query(
				"sqlite_master", new String[]{"name"}, "type = ?", new String[]{"table"}, null, null, null))) {
			existingTableNames.add(tableRecord.getAsString("name"));
		}
		final int toProcess = fields.length();
		try {
			for (int i = 0; i < toProcess; i++) {
				EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.SYNC_FIELDS, i, toProcess));
				shouldInsert = false;
				final JSONObject field = fields.getJSONObject(i);
				final String tableName = field.getString(KEY_SO_FIELDS_NOMETABELLA);
				final String fieldName = field.getString(KEY_SO_FIELDS_NOMECAMPO);
				boolean fieldExisted = true;

				if (!existingTableNames.contains(tableName)) {
					didUpdateEvent.getErrors().add(new SynconeException("Table " + tableName + " does not exists, field " + fieldName + " not created."));
				} else {
					final List<ContentValues> r = toList(sqlite.query(
							TABLE_SO_FIELDS, new String[]{KEY_TID},
							KEY_SO_FIELDS_NOMETABELLA + " = ? COLLATE NOCASE AND "+ Syncone.KEY_SO_FIELDS_NOMECAMPO + " = ? COLLATE NOCASE",
							new String[]{tableName, fieldName}, null, null, KEY_TID + " DESC"));
					if (!r.isEmpty()) {
						final ContentValues firstRecord = r.get(0);
						if (firstRecord.getAsLong(KEY_TID) < field.getLong(KEY_TID)) {
							sqlite.delete(TABLE_SO_FIELDS, KEY_SO_FIELDS_NOMETABELLA
													+ " = ? COLLATE NOCASE AND "+ Syncone.KEY_SO_FIELDS_NOMECAMPO + " = ? COLLATE NOCASE",
									new String[]{tableName, fieldName});
							didUpdateEvent.getTablesNames().add(TABLE_SO_FIELDS);
							didUpdateEvent.getTablesNames().add(tableName);
							shouldInsert = true;
						}
					} else {
						fieldExisted = false;
						shouldInsert = true;
					}
				}
				if (shouldInsert) {
					// On a remote database without a key, an encrypted field aborts and rolls back
					// the whole batch.
					if (!database.local
							&& !hasEncryptionKey()
							&& SynconeEncryptionUtils.isFieldEncrypted(field)) {
						throw new SynconeException.MissingEncryptionKey();
					}
					final int type = field.getInt(Syncone.KEY_SO_FIELDS_TIPOCAMPO);
					// field types 11 and 33 get no column
					if (!fieldExisted && type != 11 && type != 33) {
						final String databaseDDL = SynconeCampo.getDatabaseDDL(type);
						if (!tableInfoHasField(tableName, fieldName)) {
							sqlite.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", quoteIdentifier(tableName),
									quoteIdentifier(fieldName), databaseDDL));
						}
						didUpdateEvent.getTablesNames().add(tableName);
                        final Map<String, Integer> compositeFields = SynconeCampo.CAMPI_COMPOSTI.get(type);
                        if (compositeFields != null) {
                            for (final Map.Entry<String, Integer> compositeField : compositeFields.entrySet()) {
								final String corresponder = compositeField.getKey();
                                final Integer nativeType = compositeField.getValue();
								// Each composite entry's key is prefixed to the field name: key k
								// with field total gives column ktotal, typed from the entry's
								// value.
								final String compositeFieldName = corresponder + fieldName;
								if (!tableInfoHasField(tableName, compositeFieldName)) {
									sqlite.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s", quoteIdentifier(tableName),
											quoteIdentifier(compositeFieldName),
											SynconeCampo.getDatabaseDDL(nativeType)));
								}
								didUpdateEvent.getTablesNames().add(tableName);
                            }
                        }
					}
					// currency field: fill missing locale and currency code
					if (type == 5) {
						// Fills only blank CU1 or CU2 with the device's first locale and its
						// currency code; a param that is not JSON is left unchanged.
						try {
							final JSONObject param = new JSONObject(field.getString(Syncone.KEY_SO_FIELDS_PARAMETRI));
							if (StringUtils.isBlank(param.optString("CU1"))) {
								param.put("CU1", LocaleUtils.getFirstLocaleAsString());
							}
							if (StringUtils.isBlank(param.optString("CU2"))) {
								param.put("CU2", LocaleUtils.getFirstLocaleCurrencyCode());
							}
							field.put(Syncone.KEY_SO_FIELDS_PARAMETRI, param.toString());
						} catch (final Exception ignored) {}
					}
					final ContentValues rRecord = new ContentValues();
					for (String key : Syncone.OVERALL_REQUIRED_KEYS) {
						rRecord.put(key, field.optString(key));
					}
					for (String key : Syncone.FIELDS_PERMISSION_KEYS) {
						rRecord.put(key, field.optString(key));
					}
					for (String key : Syncone.FIELDS_OTHER_KEYS) {
						rRecord.put(key, field.optString(key));
					}
					try {
						sqlite.insertOrThrow(TABLE_SO_FIELDS, null, rRecord);
						didUpdateEvent.getTablesNames().add(TABLE_SO_FIELDS);
						didUpdateEvent.getTablesNames().add(tableName);
					} catch (final SQLException e) {
						throw new SynconeException("Error inserting field: " + field.toString(), e);
					}
				}
			}

			sqlite.setTransactionSuccessful();
			EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.SYNC_FIELDS, toProcess, toProcess));
		} catch (Exception e) {
			if (e instanceof SynconeException) throw (SynconeException) e;
			throw new SynconeException("Error updating fields", e);
		} finally {
			sqlite.endTransaction();
			if (isOpen) this.closeDatabase();
		}
	}
	private void dbUpdateRecords(final JSONArray records, final boolean addToSyncbox, final int fromN,
								 final int totalN, final boolean shouldDecrypt) throws SynconeException {
		boolean isOpen = this.openDatabase();
		boolean shouldInsert, updateRecord;

		sqlite.beginTransaction();
		final int toProcess = records.length();
		// Cleared so column sets include columns that dbUpdateFields added earlier in the same
		// sync.
		pragmaTableInfoBuffer.clear();

		// Ciphers are built once per batch, and only for the direction that is needed; the
		// encrypted field set is loaded only when a cipher exists.
		String currentEncryptionKey = hasEncryptionKey() ? database.getEncryptionKey() : null;
		Cipher encryptCipher = addToSyncbox && currentEncryptionKey != null ?
				SynconeEncryptionUtils.initCipher(currentEncryptionKey, Cipher.ENCRYPT_MODE) :
				null;
		Cipher decryptCipher = shouldDecrypt && currentEncryptionKey != null ?
				SynconeEncryptionUtils.initCipher(currentEncryptionKey, Cipher.DECRYPT_MODE) :
				null;
		final SynconeEncryptionUtils.FieldsSet fieldsSet = (encryptCipher != null || decryptCipher != null) ?
				SynconeEncryptionUtils.getEncryptedFieldsSet(this) :
				null;
		if (encryptCipher != null) {
			Timber.d("Records update: will encrypt records if needed (%d fields)", fieldsSet.size());
		}
		if (decryptCipher != null) {
			Timber.d("Records update: will decrypt records if needed (%d fields)", fieldsSet.size());
		}

		String currentTableName, currentGGUID, currentCommand;
		try {
			for (int i = 0; i < toProcess; i++) {
				// Progress is offset by fromN and scaled to the larger of this batch and totalN:
				// on a 2500-record sync, record 20 of the second page reports 1020 of 2500.
				if (toProcess < 100 || i % 10 == 0) {
					EventBus.getDefault().post(
							new SynconeEvents.Progress(
									SynconeEvents.Progress.Step.SYNC_RECORDS, fromN + i, Math.max(toProcess, totalN)));
				}

				shouldInsert = updateRecord = false;
				final JSONObject record = records.getJSONObject(i);
				currentTableName = record.getString(KEY_SO_SYNC_TBL_NAME);
				currentGGUID = record.getString(KEY_GGUID).trim();
				final List<ContentValues> v = toList(sqlite.query(
						currentTableName, new String[]{KEY_GGUID, KEY_TID},
						KEY_GGUID + " LIKE (?)", new String[]{currentGGUID}, null, null, null, "1"));
				if (!v.isEmpty()) {
					final ContentValues firstRecord = v.get(0);
					// A stored row is replaced when its tid is lower or equal: stored 50 with
					// incoming 50 or 51 replaces it, 49 is skipped, and a skipped record is not
					// queued either.
					if (firstRecord.getAsLong(KEY_TID) <= record.getLong(KEY_TID)) {
						sqlite.delete(currentTableName, KEY_GGUID + " LIKE (?)", new String[]{currentGGUID});
						didUpdateEvent.getTablesNames().add(currentTableName);
						shouldInsert = updateRecord = true;
					}
				} else {
					shouldInsert = true;
				}
				if (shouldInsert) {
					// update or insert record
					currentCommand = record.getString(KEY_SO_SYNC_COMMAND);
					JSONObject cvalues = record.optJSONObject("cvalues");
					if (cvalues == null) {
						try {
							// cvalues may come as a JSON string
							cvalues = new JSONObject(record.getString("cvalues"));
						} catch (JSONException e) {
							didUpdateEvent.getErrors().add(new SynconeException("Invalid JSON command for record: " + currentGGUID, e));
							cvalues = new JSONObject();
						}
					}
					// patches missing required fields from record to cvalues
					for (String requiredKey : OVERALL_REQUIRED_KEYS) {
						if (cvalues.isNull(requiredKey)) {
							cvalues.put(requiredKey, record.opt(requiredKey));
						}
					}

					if (currentCommand.equals("insert")) {
						final Map<String, ContentValues> tableInfo = tableInfoFromBuffer(currentTableName);
						final ContentValues rRecord = SynconeJSONUtils.toContentValues(cvalues, tableInfo.keySet(), true);
						if (shouldDecrypt && decryptCipher != null && fieldsSet != null && !fieldsSet.isEmpty()) {
							for (String fieldName : fieldsSet.getForTable(currentTableName)) {
								fieldName = "`" + fieldName + "`";
								if (rRecord.containsKey(fieldName)) {
									rRecord.put(fieldName, SynconeEncryptionUtils.decrypt(decryptCipher, rRecord.get(fieldName)));
								}
							}
						}
						try {
							sqlite.insertOrThrow(currentTableName, null, rRecord);
							didUpdateEvent.getTablesNames().add(currentTableName);
							if (successEvent != null) {
								List<Pair<String, String>> listToFill =
										updateRecord ? successEvent.dataUpdate : successEvent.dataInsert;
								listToFill.add(Pair.create(currentTableName, currentGGUID));
							}
						} catch (SQLException e) {
							didUpdateEvent.getErrors().add(new SynconeException("Cannot insert record: " + currentGGUID, e));
						}
					} else if (currentCommand.equals("delete")) {
						sqlite.delete(currentTableName, KEY_GGUID + " LIKE (?)", new String[]{currentGGUID});
						didUpdateEvent.getTablesNames().add(currentTableName);
						if (successEvent != null) {
							successEvent.dataDelete.add(Pair.create(currentTableName, currentGGUID));
						}
					}

					if (addToSyncbox) {
						// Any older pending command for the same gguid is dropped, so the queue
						// holds only the latest one per record.
						sqlite.delete(TABLE_SO_SYNC, KEY_GGUID + " LIKE (?)", new String[]{currentGGUID});
						final ContentValues insertedRecord = SynconeJSONUtils.toContentValues(cvalues, Syncone.OVERALL_REQUIRED_KEYS);
						insertedRecord.put(KEY_SO_SYNC_TBL_NAME, currentTableName);
						insertedRecord.put(KEY_SO_SYNC_COMMAND, currentCommand);
						if (!currentCommand.equals("insert")) {
							if (currentCommand.equals("delete")) {
								cvalues = new JSONObject();
								cvalues.put(Syncone.KEY_GGUID, currentGGUID);
							} else {
								// other commands are not added to the sync box
								cvalues = null;
							}
						}
						if (cvalues != null) {
							// Encryption touches only the queued cvalues; the local row was built
							// before this step and holds the values as received.
							if (encryptCipher != null && fieldsSet != null && !fieldsSet.isEmpty()) {
								for (String fieldName : fieldsSet.getForTable(currentTableName)) {
									if (cvalues.has(fieldName))
										cvalues.put(fieldName, SynconeEncryptionUtils.encrypt(encryptCipher, cvalues.get(fieldName)));
								}
							}
							insertedRecord.put(KEY_SO_SYNC_COMMAND_VALUES, cvalues.toString());
							sqlite.insert(TABLE_SO_SYNC, null, insertedRecord);
						}
					}
				}
			}
			sqlite.setTransactionSuccessful();
			EventBus.getDefault().post(new SynconeEvents.Progress(SynconeEvents.Progress.Step.SYNC_RECORDS, fromN + toProcess, Math.max(toProcess, totalN)));
		} catch (Exception e) {
			if (e instanceof SynconeException) throw (SynconeException) e;
			throw new SynconeException("Error updating records", e);
		} finally {
			sqlite.endTransaction();
			if (isOpen) this.closeDatabase();
		}
	}
	private void dbProcessCleanBox(final JSONObject cleanBox) throws SynconeException {
		// Non-array values in clean_box are ignored. Each listed gguid is deleted from its table
		// by LIKE, all in one transaction.
		boolean isOpen = this.openDatabase();
		sqlite.beginTransaction();
		final Map<String, JSONArray> mapa = new HashMap<>();
		JSONArray tempObj;
		for (Iterator<String> iter = cleanBox.keys(); iter.hasNext(); ) {
			String tableName = iter.next();
			tempObj = cleanBox.optJSONArray(tableName);
			if (tempObj != null) {
				mapa.put(tableName, tempObj);
			}
		}
		String tableName;
		JSONArray keys;
		int k, vl;
		try {
			for (Iterator<String> iter = mapa.keySet().iterator(); iter.hasNext(); ) {
				tableName = iter.next();
				keys = mapa.get(tableName);
				if (keys != null) {
					vl = keys.length();
					for (k = 0; k < vl; k++) {
						sqlite.delete(tableName, KEY_GGUID + " LIKE (?)", new String[]{keys.optString(k)});
						didUpdateEvent.getTablesNames().add(tableName);
					}
				}
			}
			sqlite.setTransactionSuccessful();
		} catch (Exception e) {
			if (e instanceof SynconeException) throw (SynconeException) e;
			throw new SynconeException("Error processing clean box", e);
		} finally {
			sqlite.endTransaction();
			if (isOpen) this.closeDatabase();
		}
	}
	private void dbProcessCleanTables(final JSONArray tables) {
		// For each name, removes its registry row, its field rows and the SQLite table. There is
		// no transaction, so a failure on one name is only logged, keeps the steps already done,
		// and the loop goes on.
		boolean isOpen = this.openDatabase();
		final int toProcess = tables.length();
		for (int i = 0; i < toProcess; i++) {
			try {
				final String tableName = tables.getString(i);

				sqlite.delete(Syncone.TABLE_SO_TABLES, Syncone.KEY_SO_SYNC_TBL_NAME + " = ? COLLATE NOCASE", new String[]{tableName});
				sqlite.delete(TABLE_SO_FIELDS, Syncone.KEY_SO_FIELDS_NOMETABELLA + " = ? COLLATE NOCASE", new String[]{tableName});
				sqlite.execSQL("DROP TABLE " + DatabaseUtils.sqlEscapeString(tableName));

				pragmaTableInfoBuffer.clear();
			} catch (Exception e) {
				Timber.e(e);
			}
		}
		if (isOpen) this.closeDatabase();
	}
	private void dbProcessCleanFields(final JSONObject cleanData) {
		// clean_fields maps a table name to the field names to drop. Registry rows found are
		// deleted, and their stored names plus composite sub-column names are collected. The table
		// is then rebuilt once without them. The rebuild also runs when nothing was collected,
		// keeping every column.
		boolean isOpen = this.openDatabase();
		JSONArray values;
		for (final Iterator<String> iter = cleanData.keys(); iter.hasNext(); ) {
			final String tempTableName = iter.next();
			values = cleanData.optJSONArray(tempTableName);
			if (values != null) {
				final int toProcess = values.length();
				final List<String> fieldsToDrop = new ArrayList<>();
				try {
					for (int i = 0; i < toProcess; i++) {
						try {
							final String tempFieldName = values.getString(i);
							final String[] selectionArgs = new String[]{tempTableName,
									tempFieldName};
							try {
								final List<ContentValues> fieldsToDelete = modelForTable(
										TABLE_SO_FIELDS, null, null,
										Syncone.KEY_SO_FIELDS_NOMETABELLA + " = ? COLLATE NOCASE AND " +
												Syncone.KEY_SO_FIELDS_NOMECAMPO + " = ? COLLATE NOCASE",
										selectionArgs);
								for (ContentValues field : fieldsToDelete) {
									fieldsToDrop.add(field.getAsString(Syncone.KEY_SO_FIELDS_NOMECAMPO));
									final Map<String, Integer> subfields = SynconeCampo.CAMPI_COMPOSTI.get(field.getAsInteger(Syncone.KEY_SO_FIELDS_TIPOCAMPO));
									if (subfields != null) {
										for (String subfieldCorresponder : subfields.keySet()) {
											fieldsToDrop.add(subfieldCorresponder + field.getAsString(Syncone.KEY_SO_FIELDS_NOMECAMPO));
										}
									}
								}
								sqlite.delete(TABLE_SO_FIELDS, Syncone.KEY_SO_FIELDS_NOMETABELLA + " = ? COLLATE NOCASE AND " +
										Syncone.KEY_SO_FIELDS_NOMECAMPO + " = ? COLLATE NOCASE", selectionArgs);
							} catch (Exception e) {
								Timber.e(e);
							}
						} catch (Exception e) {
							Timber.e(e);
						}
					}
					this.dbRecreateTableDroppingColumns(tempTableName, fieldsToDrop);
					pragmaTableInfoBuffer.clear();
				} catch (Exception e) {
					Timber.e(e);
				}
			}
		}
		if (isOpen) this.closeDatabase();
	}
	/**
	 * Recreate the provided table after dropping the provided columns (only fields that have been removed from Syncone).
	 * Copies over data from the old table to the recreated table.
	 *
	 * This method doesn't manage indexes recreation.
	 *
	 * @param tableName
	 * @param fieldsToDrop
	 */
	private void dbRecreateTableDroppingColumns(final String tableName, final List<String> fieldsToDrop) {
		boolean isOpen = this.openDatabase();

		final List<String> keptColumns = new ArrayList<>();
		final List<String> createTableSqlColumns = new ArrayList<>();
		final List<String> primaryKeysSqlColumns = new ArrayList<>();

		final String pragmaSql = "PRAGMA table_info(" + DatabaseUtils.sqlEscapeString(tableName) + ");";
		final Cursor rs = sqlite.rawQuery(pragmaSql, null);

		while (rs.moveToNext()) {
			final String fieldName = rs.getString(rs.getColumnIndex("name"));
			if (fieldsToDrop.contains(fieldName)) continue; // skip removed fields!

			final String fType = rs.getString(rs.getColumnIndex("type"));
			final boolean fNotNull = rs.getInt(rs.getColumnIndex("notnull")) == 1;
			final boolean fPk = rs.getInt(rs.getColumnIndex("pk")) == 1;

			keptColumns.add(quoteIdentifier(fieldName));

			String tempField = quoteIdentifier(fieldName) + " " + fType + " ";
			if (fNotNull) tempField += " NOT NULL ";

			final int dfltValueType = rs.getType(rs.getColumnIndex("dflt_value"));
			if (dfltValueType == Cursor.FIELD_TYPE_STRING) {
				tempField += " DEFAULT " + rs.getString(rs.getColumnIndex("dflt_value")) + " ";
			} else if (dfltValueType == Cursor.FIELD_TYPE_INTEGER) {
				tempField += " DEFAULT " + rs.getInt(rs.getColumnIndex("dflt_value")) + " ";
			} else if (dfltValueType == Cursor.FIELD_TYPE_FLOAT) {
				tempField += " DEFAULT " + rs.getFloat(rs.getColumnIndex("dflt_value")) + " ";
			}

			createTableSqlColumns.add(tempField);

			if (fPk) {
				primaryKeysSqlColumns.add(quoteIdentifier(fieldName));
			}
		}
		rs.close();

		final String keptColumnsString = TextUtils.join(", ", keptColumns);
		// Primary key columns are gathered into one PRIMARY KEY clause at the end, so gguid stays
		// the key of a data table.
		if (primaryKeysSqlColumns.size() > 0) {
			createTableSqlColumns.add("PRIMARY KEY(" + TextUtils.join(", ", primaryKeysSqlColumns) + ")");
		}
		final String createTableSqlColumnsString = TextUtils.join(", ", createTableSqlColumns);

		final String quotedTableName = quoteIdentifier(tableName);
		final String quotedTempTableName = quoteIdentifier(tableName + "__drpfld");

		sqlite.beginTransaction();
		try {
			sqlite.execSQL("ALTER TABLE " + quotedTableName + " RENAME TO " + quotedTempTableName + ";");
			sqlite.execSQL("CREATE TABLE " + quotedTableName + " (" + createTableSqlColumnsString + ");");
			sqlite.execSQL("INSERT INTO " + quotedTableName + " (" +
					keptColumnsString + ") SELECT " +
					keptColumnsString + " FROM " +
					quotedTempTableName + ";");
			sqlite.execSQL("DROP TABLE " + quotedTempTableName + ";");

			sqlite.setTransactionSuccessful();
		} finally {
			sqlite.endTransaction();
		}

		if (isOpen) this.closeDatabase();
	}

	private static String quoteIdentifier(final String name) {
		// Backticks are doubled inside the quotes: a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	private Map<String, ContentValues> tableInfoFromBuffer(final String tableName) {
        Map<String, ContentValues> tableInfo = pragmaTableInfoBuffer.get(tableName);
        if (tableInfo == null) {
            tableInfo = tableInfo(tableName);
            pragmaTableInfoBuffer.put(tableName, tableInfo);
        }
        return tableInfo;
    }
	public Map<String, ContentValues> tableInfo(final String tableName) {
        boolean isOpen = this.openDatabase();
		final Map<String, ContentValues> tableInfo = new HashMap<>();
		String pragmaSql = String.format("PRAGMA table_info(%s)", DatabaseUtils.sqlEscapeString(tableName));
		final List<ContentValues> tempTableInfo = toList(sqlite.rawQuery(pragmaSql, null));
		for (ContentValues column : tempTableInfo) {
			tableInfo.put(column.getAsString("name"), column);
		}
		if (isOpen) this.closeDatabase();
		return tableInfo;
	}
    public boolean tableInfoHasField(final String tableName, final String fieldName) {
		boolean isOpen = this.openDatabase();
        boolean found = false;
        String pragmaSql = String.format("PRAGMA table_info(%s)", DatabaseUtils.sqlEscapeString(tableName));
		final List<ContentValues> tempTableInfo = toList(sqlite.rawQuery(pragmaSql, null));
		for (ContentValues column : tempTableInfo) {
			if (column.getAsString("name").equals(fieldName)) {
            	found = true;
            	break;
        	}
		}
		if (isOpen) this.closeDatabase();
		return found;
    }

	public static List<ContentValues> toList(final Cursor cursor) {
		// Reads every row and always closes the cursor, so callers must not reuse it.
		final List<ContentValues> lista = new ArrayList<>();
		final int colNum = cursor.getColumnCount();
		String[] colNames = getColumnsNames(cursor);
		while (cursor.moveToNext()) {
			lista.add(toCV(cursor, colNum, colNames));
		}
		cursor.close();
		return lista;
	}
	public static ContentValues toCV(final Cursor cursor, final int colNum, final String[] colNames) {
		// Each cell maps by its own storage class, not by the declared column type: integers
		// become Long, floats Double, text String, blobs byte arrays, and NULL an explicit null
		// entry.
		final ContentValues record = new ContentValues();
		for (int j = 0; j < colNum; j++) {
			switch (cursor.getType(j)) {
				case Cursor.FIELD_TYPE_NULL: {
					record.putNull(colNames[j]);
					break;
				}
				case Cursor.FIELD_TYPE_STRING: {
					record.put(colNames[j], cursor.getString(j));
					break;
				}
				case Cursor.FIELD_TYPE_FLOAT: {
					record.put(colNames[j], cursor.getDouble(j));
					break;
				}
				case Cursor.FIELD_TYPE_INTEGER: {
					record.put(colNames[j], cursor.getLong(j));
					break;
				}
				case Cursor.FIELD_TYPE_BLOB: {
					record.put(colNames[j], cursor.getBlob(j));
					break;
				}
			}
		}
		return record;
	}
	public static String[] getColumnsNames(final Cursor cursor) {
		// Column names are read once, in cursor order, so toCV can index them by position.
		final int colNum = cursor.getColumnCount();
		String[] colNames = new String[colNum];
		for (int i = 0; i < colNum; i++) {
			colNames[i] = cursor.getColumnName(i);
		}
		return colNames;
	}

}
