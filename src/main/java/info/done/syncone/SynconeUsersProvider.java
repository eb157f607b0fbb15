/*
 * Loads rows of the user table, turns them into User objects sorted by label, and answers lookups
 * and label building over them. Each reader picks so_local_users or so_users according to whether
 * the database is local, keeps only rows with eli = 0, and converts each row with
 * User.fromContentValues. The UTA helpers read a pipe-separated list of user IDs from a record's
 * uta value and turn it either into display labels or into an SQL condition. The table-permission
 * helpers return null to mean that no user filter applies.
 */
package info.done.syncone;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Static methods to make working with user lists easier.
 */
public final class SynconeUsersProvider {

    /**
     * One user row held in public fields: email, category and id come from columns of the row,
     * while display name, initials and the easy flag come from the JSON text in its param column.
     * Ordering compares labels without case, so two users with the same label compare as equal.
     */
    public static class User implements Comparable<User>, Serializable {
        public String email;
        public String displayName;
        public String initials;
        public long category; // Le categorie sono degli enormi long da 64 bit, quindi potrebbero sfondare int 32 bit
        public int id;
        public boolean easy;

        private User() { }

        /**
         * Every field is assigned only after param parses as JSON. If it is not valid JSON, the
         * exception is swallowed and the user keeps Java defaults: null strings, 0 and false.
         * Missing columns default to "", 0L and 0.
         */
        public static User fromContentValues(ContentValues user) {
            User myUser = new User();
            try {
                JSONObject jsonData = new JSONObject(user.getAsString("param"));

                myUser.email        = ObjectUtils.defaultIfNull(user.getAsString("username"), "");
                myUser.category     = ObjectUtils.defaultIfNull(user.getAsLong ("categories"), 0L);
                myUser.id           = ObjectUtils.defaultIfNull(user.getAsInteger ("id"), 0);
                myUser.displayName  = jsonData.optString("display_name", "");
                myUser.initials     = jsonData.optString("initials", "");
                myUser.easy         = SynconeJSONUtils.optTruthy(jsonData, "easy");
            } catch(JSONException ex) { /* Does not have any useful data */ }

            return myUser;
        }

        /**
         * Takes the first non-blank of display name, initials and email; for example display name
         * "  " with initials "AB" gives "AB". If all three are blank, the email is returned as it
         * is, and only null becomes "".
         */
        public static String getLabel(String displayName, String initials, String email) {
            return StringUtils.defaultIfEmpty((String)StringUtils.defaultIfBlank(displayName, StringUtils.defaultIfBlank(initials, email)), "");
        }

        public String getLabel() {
            return getLabel(displayName, initials, email);
        }

        /**
         * Prefers the initials for short labels and falls back to the full label when they are
         * blank.
         */
        public String getInitialsOrLabel() {
            return StringUtils.defaultIfEmpty((String)StringUtils.defaultIfBlank(initials, getLabel()), "");
        }

        @Override
        public int compareTo(User user) {
            return getLabel().compareToIgnoreCase(user.getLabel());
        }

        @Override
        public String toString() {
            return StringUtils.defaultIfBlank(getLabel(), "?")
                    + " (" + StringUtils.defaultIfBlank(email, "?") + ")"
            ;
        }
    }

    /**
     * Returns all users in an SO_users table copy.
     */
    public static List<User> getUsersAll(Syncone so) {
        String tablename = getTablename(so);
        List<ContentValues> userRecords = so.modelForTable(tablename, null, null, "eli = 0", new String[0]);
        return getUsersFromModel(userRecords);
    }

    /**
     * Keyed by email. If two rows share an email, the one that sorts later by label replaces the
     * earlier one.
     */
    public static Map<String, User> getUsersAllByEmail(Syncone so) {
        Map<String, User> email2user = new HashMap<>();
        for (User u : getUsersAll(so)) {
            email2user.put(u.email, u);
        }

        return email2user;
    }

    public static List<User> getUsersOnlyMe(Syncone so) {
        String tablename = getTablename(so);
        // Restricted to the row whose username equals the signed-in user's username; gives an
        // empty list when none matches.
        List<ContentValues> userRecords = so.modelForTable(tablename, null, null, "eli = 0 AND username = ?", new String[] { so.getUserInfo().getAsString("username") });
        return getUsersFromModel(userRecords);
    }

    /**
     * Returns the users whose categories match the table's selective download permissions,
     * or null when no user other than the current one matches.
     */
    public static List<User> getUsersForTableUTA(Syncone so, SynconeTable table) {
        List<User> allUsers = new ArrayList<>();
        boolean hasOthers = false;
        // Users who are not admins, and tables whose selective-download mask is 0 or less, skip
        // the loop, so they get null.
        boolean isAdmin = !so.getDatabase().local && so.hasAdminSettings();

        if ((isAdmin) && (table.getPermessiScaricoSelettivo() > 0)) {
            for (ContentValues user : so.modelForTable("so_users", null, null, "eli = 0", new String[0])) {
                // A user matches when its category bits share at least one bit with the table's
                // mask. For example, categories 6 with mask 4 match, and categories 2 with mask 4
                // do not. The AND is on longs, so bits above 31 count too.
                if ((user.getAsLong("categories") & table.getPermessiScaricoSelettivo()) != 0) {
                    // The current user is added but does not set hasOthers, so a table matched
                    // only by that user returns null.
                    if (!user.getAsInteger("id").equals(so.getUserInfo().getAsInteger("id"))) hasOthers = true;
                    allUsers.add(User.fromContentValues(user));
                }
            }
        }

        Collections.sort(allUsers);

        // Se questa tabella può essere assegnata solamente all'admin allora niente filtro.
        return hasOthers ? allUsers : null;
    }
    public static List<User> getUsersForTableUTA(Syncone so, ContentValues tableContentValues) {
        return tableContentValues != null ? getUsersForTableUTA(so, new SynconeTable(tableContentValues)) : null;
    }

    public static List<User> getUsersForTableFilter(Syncone so, SynconeTable table) {
        boolean isAdmin = !so.getDatabase().local && so.hasAdminSettings();
        // Only admins who pass isUserAllowed for the table's download-all permission get every
        // user; everyone else gets null.
        boolean canDisplayAll = isAdmin && so.isUserAllowed(table.getPermessiScaricoTutto());

        if (canDisplayAll) return getUsersAll(so);

        return null;
    }
    public static List<User> getUsersForTableFilter(Syncone so, ContentValues tableContentValues) {
        return tableContentValues != null ? getUsersForTableFilter(so, new SynconeTable(tableContentValues)) : null;
    }

    public static User getUserByEmail(Syncone so, String email) {
        User myUser = null;

        if ((so != null) && (email != null)) {
            String tablename = getTablename(so);
            List<ContentValues> userRecords = so.modelForTable(tablename, null, null, "eli = 0 AND username = ?", new String[] { email });
            ContentValues userROM = Syncone.getFirst(userRecords);

            if (userROM != null) myUser = User.fromContentValues(userROM);
        }

        return myUser;
    }

    /**
     * The three passes set a priority: a display-name match anywhere beats an initials match,
     * which beats an email match. Within a pass, the first user in label order wins, and case is
     * ignored.
     */
    public static User getUserByLabel(Syncone so, String label) {
        if ((so == null) || StringUtils.isBlank(label)) return null;

        List<User> users = getUsersAll(so);
        for (User u : users) if (StringUtils.equalsIgnoreCase(u.displayName, label)) return u;
        for (User u : users) if (StringUtils.equalsIgnoreCase(u.initials,    label)) return u;
        for (User u : users) if (StringUtils.equalsIgnoreCase(u.email,       label)) return u;

        return null;
    }

    public static String getLabelForUserEmail(Syncone so, String email) {
        User dbUser = getUserByEmail(so, email);

        return dbUser != null ? dbUser.getLabel() : email;
    }

    /**
     * Labels follow the order of users, not of userIDs, and are joined with ", ". Null lists or no
     * matches give "".
     */
    public static String getLabelsForUserIDs(List<User> users, List<Integer> userIDs, boolean abbreviated) {
        List<String> labels = new ArrayList<>();

        if ((users != null) && (userIDs != null)) for (User u : users) {
            if (userIDs.contains(u.id)) labels.add(abbreviated ? u.getInitialsOrLabel() : u.getLabel());
        }

        return StringUtils.join(labels, ", ");
    }

    private static List<User> getUsersFromModel(List<ContentValues> userRecords) {
        List<User> userList = new ArrayList<>();

        for (ContentValues u : userRecords) userList.add(User.fromContentValues(u));

        Collections.sort(userList);

        return userList;
    }

    public static String getLabelsForUTA(List<User> users, String uta, boolean abbreviated) {
        List<Integer> userIDs = new ArrayList<>();

        // split drops empty tokens and toInt turns non-numbers into 0, so only positive IDs
        // survive; for example "4||x|0|9" yields 4 and 9.
        for (String sUserID : StringUtils.split(uta != null ? uta : "", '|')) {
            int userID = NumberUtils.toInt(sUserID);
            if (userID > 0) userIDs.add(userID);
        }

        return getLabelsForUserIDs(users, userIDs, abbreviated);
    }

    /**
     * Turns a list of user IDs into an SQL expression to place in a WHERE clause.
     * @param uids null for all users
     */
    public static String getFilterExpressionSQL(List<Integer> uids) {
        return getFilterExpressionSQL(uids, false);
    }

    public static String getFilterExpressionSQL(List<Integer> uids, boolean debug) {
        if (uids != null) {
            List<String> cell = new ArrayList<>();
            // Wrapping uta in pipes makes whole IDs match: 1 does not match "12|3". For example
            // [3, 7] gives "((('|' || uta || '|') LIKE '%|3|%') OR (('|' || uta || '|') LIKE
            // '%|7|%'))".
            for (Integer id : uids) cell.add("(('|' || uta || '|') LIKE '%|" + id + "|%')");
            if (debug) Timber.d("Users filter in SQL: %s", uids.isEmpty() ? "(none)" : StringUtils.join(uids, ", "));
            // An empty list yields "(0)", which matches no row, while a null list yields "(1)",
            // which matches every row.
            return cell.isEmpty() ? "(0)" : "(" + StringUtils.join(cell, " OR ") + ")";
        } else {
            if (debug) Timber.d("Users filter in SQL: (no filter)");
            return "(1)";
        }
    }

    private static String getTablename(Syncone so) {
        return so.getDatabase().local ? "so_local_users" : "so_users";
    }

}
