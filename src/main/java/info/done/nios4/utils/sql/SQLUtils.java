package info.done.nios4.utils.sql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLUtils {

    // FROM followed by a name, bare or quoted with "", `` or []
    private static final Pattern FROM_TABLE = Pattern.compile("\\bFROM\\s+(?:\"([^\"]+)\"|`([^`]+)`|\\[([^\\]]+)\\]|([\\w.]+))", Pattern.CASE_INSENSITIVE);

    /**
     * Nome della tabella della prima clausola FROM di una SELECT, senza virgolette: for example
     * "SELECT * FROM clienti WHERE ..." gives "clienti". Null when the query has no FROM.
     */
    public static String getNomeTabellaFromSelectSQL(String sql) {
        if (sql == null) return null;
        Matcher m = FROM_TABLE.matcher(sql);
        if (!m.find()) return null;
        for (int i = 1; i <= 4; i++) {
            if (m.group(i) != null) return m.group(i);
        }
        return null;
    }
}
