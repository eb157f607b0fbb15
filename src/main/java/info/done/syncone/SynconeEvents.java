/*
 * Defines the event objects a sync run hands to listeners: start, progress, success, error and
 * completion, plus package and template load events and a record of updated tables. Each event is
 * a plain holder set in its constructor, except DidUpdate and Success, whose protected collections
 * start empty and are filled by code in the package or a subclass. Error and Success swap a null
 * action for a no-op SynconeEventsAction, so getAction never returns null. Error builds a user
 * message from its sync mode, server code or exception type, and the current connectivity.
 * Progress maps a step and its in-step counts onto one 0..1 bar.
 */
package info.done.syncone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import info.done.nios4.R;
import info.done.nios4.master.Database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class SynconeEvents {
    public static class DidUpdate {
        /**
         * Caps how many entries are printed when limitLog is true; log() applies it to table names
         * only, so errors are always printed in full.
         */
        final private static int LOG_LIMIT = 10;

        /**
         * A set, so a table reported several times appears once.
         */
        protected Set<String> tablesNames = new HashSet<>();
        protected List<SynconeException> errors = new ArrayList<>();

        @NonNull public Set<String> getTablesNames() { return tablesNames; }

        @NonNull public List<SynconeException> getErrors() { return errors; }

        /**
         * A null name gives false instead of being looked up.
         */
        public boolean didUpdateTable(@Nullable String tableName) {
            return (tableName != null && tablesNames.contains(tableName));
        }

        public boolean hasUpdates() {
            return !tablesNames.isEmpty();
        }

        public boolean hasErrors() {
            return !errors.isEmpty();
        }

        protected void log() {
            if (hasUpdates()) log("Tables", tablesNames, true);
            if (hasErrors()) log("Errors", errors, false);
        }

        /**
         * Despite the parameter name, this takes any collection. With limitLog and 13 entries,
         * entries 1 to 10 are printed; at the 11th, i is 10, so it prints " - 3 more..." (13 - 10)
         * and stops.
         */
        static protected void log(String label, @NonNull Collection<?> errors, boolean limitLog) {
            if (!errors.isEmpty()) {
                Timber.v("DidUpdate " + label + ":");
                int i = 0;
                for (Object obj : errors) {
                    if (i >= LOG_LIMIT && limitLog) {
                        Timber.v(" - %s more...", errors.size() - LOG_LIMIT);
                        break;
                    }
                    Timber.v(" - %s", obj.toString());
                    i++;
                }
            }
        }
    }

    public static class PackageLoaded {
        private final Database database;

        public PackageLoaded(Database database) {
            this.database = database;
        }

        public Database getDatabase() {
            return database;
        }
    }

    public static class PackageLoading {
    }

    public static class TemplateLoaded {
        private final Database database;

        public TemplateLoaded(Database database) {
            this.database = database;
        }

        public Database getDatabase() {
            return database;
        }
    }

    public static class TemplateLoading {
    }

    public static class Error {
        private final int error_code;
        private final Exception exception;
        private final @NonNull Syncone.SyncMode mode;
        private final @NonNull SynconeEventsAction action;

        @SuppressWarnings("unused")
        public Error(int responseCode, @NonNull Syncone.SyncMode mode, @Nullable SynconeEventsAction action) {
            // A null exception makes this a server error, and isServerError depends on that.
            this(responseCode, null, mode, action);
        }

        public Error(@Nullable Exception exception, @NonNull Syncone.SyncMode mode, @Nullable SynconeEventsAction action) {
            // Local errors get code 0, which getErrorMessage never reads because it checks the
            // exception first.
            this(0, exception, mode, action);
        }

        private Error(int responseCode, @Nullable Exception exception, @NonNull Syncone.SyncMode mode, @Nullable SynconeEventsAction action) {
            error_code = responseCode;
            this.exception = exception;
            this.mode = mode;
            // Replaces a null action with the no-op Nothing, so the @NonNull field holds even when
            // callers pass null.
            if (action == null)
                //noinspection CodeBlock2Expr
                action = new SynconeEventsAction.Nothing();
            this.action = action;
        }

        /**
         * The kind of error depends only on whether an exception is present, not on the code
         * value.
         */
        public boolean isServerError() { return (exception == null); }

        public boolean isLocalError() { return !isServerError(); }

        @SuppressWarnings("unused")
        public int getErrorCode() { return error_code; }

        @Nullable public Exception getException() { return exception; }

        /**
         * Server errors map 401, 413 and 420 to their own strings, and any other code falls
         * through to the generic one. Local errors are checked in this order: a Localized
         * exception's own resource, then SAVE mode whatever the exception, then an IOException
         * outside OFFLINE mode, which is split by connectivity. Everything else gets
         * GENERIC_ERROR_MSG.
         */
        public String getErrorMessage(Context context) {
            if (isServerError()) {
                int code = getErrorCode();
                if (code == 401)
                    return context.getString(R.string.INVALID_CREDENTIALS);
                else if (code == 413)
                    return context.getString(R.string.LIMITE_TABELLE_SYNC_ERROR);
                else if (code == 420)
                    return context.getString(R.string.DB_SCADUTO_SYNC_ERROR);
            } else {
                if (getException() instanceof SynconeException.Localized) {
                    return context.getString(((SynconeException.Localized) getException()).getLocalizedMessageResource());
                }
                else if (getSyncMode() == Syncone.SyncMode.SAVE) {
                    return context.getString(R.string.LOCAL_SAVE_OK_TRY_SYNC_LATER);
                }
                else if ((getException() instanceof IOException) && (getSyncMode() != Syncone.SyncMode.OFFLINE)) {
                    // A missing ConnectivityManager or no active network both count as not
                    // connected, so ERR_NOT_CONNECTED is shown.
                    ConnectivityManager cm =
                            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = (cm != null) ? cm.getActiveNetworkInfo() : null;
                    boolean isConnected = ((activeNetwork != null) && activeNetwork.isConnectedOrConnecting());

                    if (isConnected) {
                        return context.getString(R.string.UNABLE_TO_SYNC);
                    }
                    else {
                        return context.getString(R.string.ERR_NOT_CONNECTED);
                    }
                }
            }
            // Reached by unmapped server codes such as 500 and by local errors that match no
            // branch above.
            return context.getString(R.string.GENERIC_ERROR_MSG);
        }

        private Syncone.SyncMode getSyncMode() { return mode; }

        public boolean isSilent() { return (getSyncMode() == Syncone.SyncMode.SILENT); }

        public SynconeEventsAction getAction() { return action; }
    }

    @SuppressWarnings({"CanBeFinal", "unused"})
    public static class Progress {
        private Step step;
        private long progress;
        private long total;

        public Progress(@NonNull Step step) {
            this(step, 0, 0);
        }

        public Progress(@NonNull Step step, long progress, long total) {
            this.step = step;
            this.progress = progress;
            // A negative total is stored as 0, which getProgressBar treats as a finished step,
            // with a fraction of 1.
            this.total = (total < 0) ? 0 : total;
        }

        @NonNull public Step getStep() { return step; }

        @SuppressWarnings("unused")
        public long getProgress() { return progress; }

        @SuppressWarnings("unused")
        public long getTotal() { return total; }

        /**
         * Returns the overall progress as a float between 0 and 1, combining
         * the current step with the progress inside that step.
         *
         * @return the overall progress, clamped to [0;1]
         */
        public float getProgressBar() {
            // Steps form consecutive bands: 0.1 after building, 0.2 after sending, receiving
            // 0.2–0.3, tables 0.3–0.4, fields 0.4–0.5, records 0.5–1.0. SYNC_FILES instead spans
            // the whole 0–1 range on its own.
            float percent;
            switch (step) {
                case REQUEST_BUILT:
                    percent = 0.1f;
                    break;
                case REQUEST_SENT:
                    percent = 0.2f;
                    break;
                case REQUEST_RECEIVING:
                    // The division is done in double so two longs don't truncate to 0. For
                    // example, 250 of 1000 received gives 0.25, so the bar is 0.2 + 0.025 = 0.225.
                    float percentTemp = clamp0_1((total != 0) ? ((float) (progress / (double) total)) : 1);
                    percent = 0.2f + (0.1f * percentTemp);
                    break;
                case SYNC_TABLES:
                    percentTemp = clamp0_1((total != 0) ? ((float) (progress / (double) total)) : 1);
                    percent = 0.3f + (0.1f * percentTemp);
                    break;
                case SYNC_FIELDS:
                    percentTemp = clamp0_1((total != 0) ? ((float) (progress / (double) total)) : 1);
                    percent = 0.4f + (0.1f * percentTemp);
                    break;
                case SYNC_RECORDS:
                    // Records get half the bar. For example, 30 of 60 gives 0.5 + 0.5 × 0.5 =
                    // 0.75.
                    percentTemp = clamp0_1((total != 0) ? ((float) (progress / (double) total)) : 1);
                    percent = 0.5f + (0.5f * percentTemp);
                    break;
                case SYNC_FILES:
                    // This is not clamped here, so a value outside 0..1 is caught by the clamp on
                    // the return.
                    percent = (total != 0) ? ((float) (progress / (double) total)) : 1;
                    break;
                // Needed so percent is definitely assigned; every current Step value is handled
                // above.
                default:
                    percent = 0f;
                    break;
            }
            // The final clamp catches SYNC_FILES progress above its total and any out-of-range
            // band arithmetic.
            return clamp0_1(percent);
        }

        private static float clamp0_1(float value) {
            return Math.min(Math.max(value, 0), 1);
        }

        public enum Step {
            REQUEST_BUILT,
            REQUEST_SENT,
            REQUEST_RECEIVING,
            SYNC_TABLES,
            SYNC_FIELDS,
            SYNC_RECORDS,
            SYNC_FILES
        }
    }

    @SuppressWarnings({"CanBeFinal", "unchecked", "unused"})
    public static class Success {
        private final Database database;
        // Raw ArrayLists, hence the unchecked suppression. The getters return these same lists, so
        // anything a caller adds or removes is visible to every holder of the event.
        protected List<Pair<String, String>> dataInsert = new ArrayList();
        protected List<Pair<String, String>> dataUpdate = new ArrayList();
        protected List<Pair<String, String>> dataDelete = new ArrayList();
        private final @NonNull SynconeEventsAction action;

        public Success(@NonNull Database database, @Nullable SynconeEventsAction action) {
            this.database = database;
            // Same null-to-Nothing substitution as Error, keeping getAction non-null.
            if (action == null)
                //noinspection CodeBlock2Expr
                action = new SynconeEventsAction.Nothing();
            this.action = action;
        }

        public Database getDatabase() { return database; }

        public List<Pair<String, String>> getDataInsert() { return dataInsert; }

        public List<Pair<String, String>> getDataUpdate() { return dataUpdate; }

        public List<Pair<String, String>> getDataDelete() { return dataDelete; }

        public SynconeEventsAction getAction() { return action; }
    }

    @SuppressWarnings("CanBeFinal")
    public static class Complete {
        private final boolean successful;

        public Complete(boolean successful) { this.successful = successful; }

        public boolean isSuccessful() { return successful; }
    }

    @SuppressWarnings("CanBeFinal")
    public static class Start {
        /**
         * The no-argument constructor sets DEFAULT, and isSilent is true only for SILENT.
         */
        private @NonNull Syncone.SyncMode mode;

        @SuppressWarnings("unused")
        public Start() { this(Syncone.SyncMode.DEFAULT); }

        public Start(@NonNull Syncone.SyncMode mode) { this.mode = mode; }

        public Syncone.SyncMode getSyncMode() { return mode; }

        public boolean isSilent() { return (getSyncMode() == Syncone.SyncMode.SILENT); }
    }
}
