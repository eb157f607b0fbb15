package info.done.nios4.stampa;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.espressioni.Operazionale;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * One entry of the template's "sql_list": {id, table, sql, copy}. The [field] and $constant
 * placeholders of the SQL are replaced with the raw values of the data source (the template puts
 * the quotes around them).
 */
public class PrintQuery {
    public final String id;
    public final String table;
    public final String sql;
    public final boolean copy;
    /**
     * Rows of the query, filled by PrintManager on first use.
     */
    public List<ContentValues> cache = null;

    private PrintQuery(String id, String table, String sql, boolean copy) {
        this.id = id;
        this.table = table;
        this.sql = sql;
        this.copy = copy;
    }

    /**
     * Returns null when the entry has no id or no SQL.
     */
    public static PrintQuery fromJSON(Context context, JSONObject json, Operazionale.DataSource dataSource) {
        String id = json.optString("id");
        String sql = json.optString("sql");
        if (StringUtils.isBlank(id) || StringUtils.isBlank(sql)) {
            return null;
        }
        sql = Operazionale.stringByReplacingVariableDescription(context, sql, null, dataSource, null);
        // copy is written either as a boolean or as 0/1.
        boolean copy = json.optBoolean("copy", false) || json.optInt("copy", 0) != 0;
        return new PrintQuery(id, json.optString("table"), sql, copy);
    }

    /**
     * The template's queries carry no formatting of their own, so the value's HTML is kept as it
     * is.
     */
    public String formatHTML(String html, String fieldName, ContentValues record) {
        return html;
    }
}
