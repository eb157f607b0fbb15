package info.done.nios4.stampa;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.espressioni.Operazionale;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * One entry of the template's "sql_list": {id, table, sql, copy}. The [field] and $constant
 * placeholders of the SQL, with the quotes the template puts around them, become parameters that
 * take the values of the data source.
 */
public class PrintQuery {
    private static final Pattern PLACEHOLDER = Pattern.compile("('?)(" + Operazionale.VARIABLE_REGEX + ")\\1");

    public final String id;
    public final String table;
    public final String sql;
    public final String[] args;
    public final boolean copy;
    /**
     * Rows of the query, filled by PrintManager on first use.
     */
    public List<ContentValues> cache = null;

    private PrintQuery(String id, String table, String sql, String[] args, boolean copy) {
        this.id = id;
        this.table = table;
        this.sql = sql;
        this.args = args;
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
        List<String> args = new ArrayList<>();
        Matcher placeholder = PLACEHOLDER.matcher(sql);
        StringBuffer parametrized = new StringBuffer();
        while (placeholder.find()) {
            args.add(Operazionale.stringByReplacingVariableDescription(context, placeholder.group(2), null, dataSource, null));
            placeholder.appendReplacement(parametrized, "?");
        }
        sql = placeholder.appendTail(parametrized).toString();
        // copy is written either as a boolean or as 0/1.
        boolean copy = json.optBoolean("copy", false) || json.optInt("copy", 0) != 0;
        return new PrintQuery(id, json.optString("table"), sql, args.toArray(new String[0]), copy);
    }

    /**
     * The template's queries carry no formatting of their own, so the value's HTML is kept as it
     * is.
     */
    public String formatHTML(String html, String fieldName, ContentValues record) {
        return html;
    }
}
