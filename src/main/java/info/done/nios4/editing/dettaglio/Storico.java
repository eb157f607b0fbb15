/*
 * Finds the records of other tables that point at one record (tableName, gguid) through fields of
 * type 20, and supplies the title, table label, date and arc flag used to show each of them.
 * getRows reads the field definitions whose JSON param "ntab" names this table, runs one query per
 * pointing table, and replaces each child row (one with gguidp and tap) by its parent row. It then
 * drops rows whose table is not visible to the user and sorts the rest by tidc. The other getters
 * read table metadata through per-instance maps that are filled lazily on the first lookup of each
 * table name, so a Storico keeps the schema and permissions it first saw.
 */
package info.done.nios4.editing.dettaglio;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.moduli.common.DataListItem;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Storico {
	
    private String gguid;
    private String tableName;
    private Syncone syncone;
    /**
     * Used only by getRowDateFormatted; it is built once per instance with the SHORT mode.
     */
    private DateFormat tidcDateFormat = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, true);

	/**
	 * Each cache is keyed by table name; a key stored with a null value records a miss, so that
	 * lookup is not run again.
	 */
	private Map<String, List<ContentValues>> TABLE_FIELDS_BY_TABLENAME_BUFFER = new HashMap<>();
	private Map<String, Set<String>> TABLE_FIELDS_WITH_NO_PERMISSION_BY_TABLENAME_BUFFER = new HashMap<>();
	private Map<String, ContentValues> TABLE_INFO_BY_TABLENAME_BUFFER = new HashMap<>();
	private Map<String, String> TABLE_TITLE_FORMAT_BY_TABLENAME_BUFFER = new HashMap<>();
	private Map<String, Map<String, Map<String, Object>>> TABLE_TITLE_FORMAT_INFO_BY_TABLENAME_BUFFER = new HashMap<>();

    public Storico(Syncone s, String t, String g) {
		syncone = s;
		tableName = t;
		gguid = g;
	}

	public List<ContentValues> getRows() {
		boolean keep = syncone.openDatabase();


		// tables having a field of type 20 that points to this table
		Map<String, List<ContentValues>> targetTables = new HashMap<>();
		// Keeps only type-20 fields whose param "ntab" equals this table, ignoring case; a param
		// that cannot be parsed or has no "ntab" is skipped through the empty catch. The fields
		// are grouped by lower-cased owning table, so each pointing table is queried once.
		for(ContentValues field : syncone.modelForTable("so_fields", null, null,
				"fieldtype = ? ", new String[]{ "" + 20 })) {
			try {
				JSONObject pr = new JSONObject(field.getAsString("param"));
				String sourceTable = pr.getString("ntab");
				if(StringUtils.isBlank(sourceTable) || !StringUtils.equalsIgnoreCase(sourceTable, tableName)) continue;
				String targetTable = field.getAsString("tablename").toLowerCase();
				List<ContentValues> targetTableFields = targetTables.get(targetTable);
				if(targetTableFields == null) { targetTableFields = new ArrayList<ContentValues>(); targetTables.put(targetTable, targetTableFields); }
				targetTableFields.add(field);
			} catch(JSONException e) {}
		}

			// Keyed by the gguid of the row that is finally shown, so a record reached through
			// several fields, or a parent reached through several children, appears only once.
			Map<String, ContentValues> rowsByGUID = new HashMap<>();

			for(Map.Entry<String, List<ContentValues>> targetTable : targetTables.entrySet()) {
				String targetTableName = targetTable.getKey();
				// Builds one condition per distinct field name, e.g. fields cliente and fornitore
				// give "(gguid_cliente LIKE 'x') OR (gguid_fornitore LIKE 'x')"; the gguid is
				// escaped with sqlEscapeString and the field name is inserted as it is.
				List<String> conditions = new ArrayList<>();
				Set<String> seenFields = new HashSet<>();
				for(ContentValues targetTableField : targetTable.getValue()) {
					if(seenFields.contains(targetTableField.getAsString("fieldname"))) continue;
					conditions.add(String.format("(gguid_%s LIKE %s)", targetTableField.getAsString("fieldname"), DatabaseUtils.sqlEscapeString(gguid)));
					seenFields.add(targetTableField.getAsString("fieldname"));
				}
				List<ContentValues> rows = syncone.modelForTable(targetTableName, null, null,
						"eli = 0 AND arc < 9000 AND (" + StringUtils.join(conditions, " OR ") + ")", null);

				for(ContentValues row : rows) {
					String gguidp = row.getAsString("gguidp");
					String tap = row.getAsString("tap");
					// A row that has both gguidp and tap stands for its parent record in table
					// tap, so the later steps use tap instead of the queried table.
					boolean hasParent = StringUtils.isNotBlank(gguidp) && StringUtils.isNotBlank(tap);

					// Visibility is checked on the table whose record will be shown, before any
					// parent lookup, so hidden tables cost no further query.
					if(getTableInfoIfVisible(hasParent ? tap : targetTableName) == null) continue;

					if(hasParent) row = syncone.modelForTable(tap, gguidp);
					// If the parent cannot be found, or its gguid was already collected, the row
					// is skipped.
					if(row == null || rowsByGUID.containsKey(row.getAsString("gguid"))) continue;

					// The output row holds gguid, the shown table as tap, tidc and arc, plus only
					// the fields that the table's title format refers to.
					ContentValues r = new ContentValues();
					r.put("gguid", row.getAsString("gguid"));
					r.put("tap", hasParent ? tap : targetTableName);
					r.put("tidc", row.getAsLong("tidc"));
					r.put("arc", row.getAsInteger("arc"));

					// The "local" entry of the result is the set of field names used by the title
					// format; a field is copied only if the user may display it or the database is
					// flagged admin.
					Map<String, ?> expressionFieldsNames = Operazionale.expressionFieldsNames(getTableTitleFormat(hasParent ? tap : targetTableName));
					Set<String> targetTableFieldsNames = (Set<String>) expressionFieldsNames.get("local");
					if(targetTableFieldsNames != null && targetTableFieldsNames.size() > 0) {
						for(ContentValues f : getTableFields(hasParent ? tap : targetTableName)) {
							if(!targetTableFieldsNames.contains(f.getAsString("fieldname"))) continue;
							if(!syncone.isUserAllowed(f.getAsLong("displayable")) &&
								! syncone.getDatabase().admin) continue;
							r.put(f.getAsString("fieldname"), row.getAsString(f.getAsString("fieldname")));
						}
					}

					rowsByGUID.put(row.getAsString("gguid"), r);
				}
			}

			if(keep) syncone.closeDatabase();

			List<ContentValues> rows = new ArrayList<>(rowsByGUID.values());
			// Sorts by ascending tidc; the Long difference is reduced to -1, 0 or 1, e.g. tidc 5
			// against 3 gives 2 and so 1, which places the first row later.
			Collections.sort(rows, (c1, c2) -> {
				Long comp = c1.getAsLong("tidc") - c2.getAsLong("tidc");
				return comp == 0 ? 0 : (comp < 0 ? -1 : 1);
			});
			return rows;
	}

	public String getRowDateFormatted(ContentValues row) {
		return tidcDateFormat.format(SynconeUtils.getDateFromTidUTC(row.getAsLong("tidc")));
	}

	public String getRowTableLabel(ContentValues row) {
		ContentValues ti = getTableInfoIfVisible(row.getAsString("tap"));
		// Uses the translated tablelabel when the table is visible and has a non-blank label;
		// otherwise it falls back to the raw tap, or "" when tap is blank.
		return ti != null && StringUtils.isNotBlank(ti.getAsString("tablelabel")) ? SynconeTranslations.get().map(syncone.getContext(), ti.getAsString("tablelabel")) : StringUtils.defaultIfBlank(row.getAsString("tap"), "");
	}

	public boolean getRowArc(ContentValues row) {
    	// True only for a positive arc value; arc is always copied into rows built by getRows.
    	return row.getAsInteger("arc") > 0;
	}

	public String getRowTitle(ContentValues row, Context context) {
		// Fills the table's title format with this row's values, then hands the text to TitleInfo
		// together with the fields the user may not display.
		String textSrc = Operazionale.stringByReplacingVariableDescription(context,
				getTableTitleFormat(row.getAsString("tap")), row, null,
				getTableTitleFormatInfo(row.getAsString("tap")),
				false, true);
		return new DataListItem.TitleInfo(context, textSrc,
				getTableTitleFormat(row.getAsString("tap")),
				getTableFieldsWithNoPermissions(row.getAsString("tap"))).getText();
	}

	/* buffers */

	private ContentValues getTableInfoIfVisible(final String tableName) {
		// Uses containsKey instead of a null check, so a table found invisible is cached as null
		// and not queried again.
		if(!TABLE_INFO_BY_TABLENAME_BUFFER.containsKey(tableName)) {
			ContentValues ti = null;
			// Blank names and names starting with "so_" are never looked up and are cached as
			// null.
			if (!StringUtils.isBlank(tableName) && !StringUtils.startsWith(tableName, "so_")) {
				ti = Syncone.getFirst(syncone.modelForTable("so_tables", null, null,
						"tablename = ? COLLATE NOCASE", new String[]{tableName}));
				if (ti != null) {
					// A table counts as visible only if "displayable" is allowed and at least one
					// of "syncyes" or "syncsel" is allowed.
					boolean displayable = syncone.isUserAllowed(ti.getAsLong("displayable"));
					boolean syncable = syncone.isUserAllowed(ti.getAsLong("syncyes").longValue()) ||
							syncone.isUserAllowed(ti.getAsLong("syncsel").longValue());
					if (!displayable || !syncable) ti = null;
				}
			}
			TABLE_INFO_BY_TABLENAME_BUFFER.put(tableName, ti);
		}
		return TABLE_INFO_BY_TABLENAME_BUFFER.get(tableName);
	}

	private String getTableTitleFormat(final String tableName) {
		if(!TABLE_TITLE_FORMAT_BY_TABLENAME_BUFFER.containsKey(tableName)) {
			String f = null;
			ContentValues ti = getTableInfoIfVisible(tableName);
			if(ti != null) {
				try {
					// The title comes from param.list_layout.title after translation; a blank
					// result, a missing key or malformed JSON all leave null.
					JSONObject params = new JSONObject(ti.getAsString("param"));
					f = StringUtils.defaultIfBlank(SynconeTranslations.get().map(syncone.getContext(),
							params.getJSONObject("list_layout").getString("title")), null);
				} catch(JSONException e) {}
			}
			TABLE_TITLE_FORMAT_BY_TABLENAME_BUFFER.put(tableName, f);
		}
		return TABLE_TITLE_FORMAT_BY_TABLENAME_BUFFER.get(tableName);
	}

	private Map<String, Map<String, Object>> getTableTitleFormatInfo(final String tableName) {
		if(!TABLE_TITLE_FORMAT_INFO_BY_TABLENAME_BUFFER.containsKey(tableName)) {
			Map<String, Map<String, Object>> info;
			info = SynconeUtils.buildFormatInfo(getTableFields(tableName));
			TABLE_TITLE_FORMAT_INFO_BY_TABLENAME_BUFFER.put(tableName, info);
		}
		return TABLE_TITLE_FORMAT_INFO_BY_TABLENAME_BUFFER.get(tableName);
	}

	private List<ContentValues> getTableFields(final String tableName) {
		if(!TABLE_FIELDS_BY_TABLENAME_BUFFER.containsKey(tableName)) {
			// Matches the table name case-insensitively; the list is cached even when it is empty.
			List<ContentValues> fields = syncone.modelForTable("so_fields", null, null,
					"tablename = ? COLLATE NOCASE", new String[]{tableName});
			TABLE_FIELDS_BY_TABLENAME_BUFFER.put(tableName, fields);
		}
		return TABLE_FIELDS_BY_TABLENAME_BUFFER.get(tableName);
	}

	private Set<String> getTableFieldsWithNoPermissions(final String tableName) {
		if(!TABLE_FIELDS_WITH_NO_PERMISSION_BY_TABLENAME_BUFFER.containsKey(tableName)) {
			Set<String> fieldsNamesWithNoPermission = new HashSet<>();
			for(ContentValues field : getTableFields(tableName)) {
				// A field is listed when "displayable" does not allow the user; unlike getRows, no
				// admin exception applies here.
				if(syncone.isUserAllowed(field.getAsLong("displayable"))) continue;
				fieldsNamesWithNoPermission.add(field.getAsString("fieldname"));
			}
			TABLE_FIELDS_WITH_NO_PERMISSION_BY_TABLENAME_BUFFER.put(tableName, fieldsNamesWithNoPermission);
		}
		return TABLE_FIELDS_WITH_NO_PERMISSION_BY_TABLENAME_BUFFER.get(tableName);
	}

}
