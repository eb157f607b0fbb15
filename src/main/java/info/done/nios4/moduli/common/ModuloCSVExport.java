/*
 * Writes a list of records to a CSV file in the device's public Documents folder, then shows a
 * dialog that can open the file in another app. The export overloads fill in defaults and hand off
 * to the full version. That version checks the inputs, requests storage permission through Dexter,
 * and writes the file inside the listener. Per-column metadata is read once into parallel arrays
 * indexed by field position, and each data row and the optional totals row are built from those
 * arrays. Any failure while building or writing the file is logged and reported in a generic error
 * dialog.
 */
package info.done.nios4.moduli.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.opencsv.CSVWriter;

import info.done.nios4.R;
import info.done.nios4.purchase.PurchaseUnlock;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.utils.io.FilenameUtils;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeTranslations;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class ModuloCSVExport {

    /**
     * Passes null for sum_fields, so no totals row is written, and false for translations_needed.
     */
    public static void export(
        final Activity activity,
        final List<ContentValues> data,
        final List<ContentValues> fields,
        final String title,
        final boolean appendTimestamp)
    {
        export(activity, data, fields, title, appendTimestamp, null);
    }

    /**
     * Same as the full export, but with translations_needed set to false, so header labels and
     * formatted types are written as stored.
     */
    public static void export(
        final Activity activity,
        final List<ContentValues> data,
        final List<ContentValues> fields,
        final String title,
        final boolean appendTimestamp,
        final Set<String> sum_fields)
    {
        export(activity, data, fields, title, appendTimestamp, sum_fields, false);
    }

    public static void export(
        final Activity activity,
        final List<ContentValues> data,
        final List<ContentValues> fields,
        final String title,
        final boolean appendTimestamp,
        final Set<String> sum_fields,
        final boolean translations_needed)
    {
        // Returns before asking for permission, so an empty dataset or column list never creates a
        // file. It shows the no-data message instead.
        if (data.isEmpty() || fields.isEmpty()) {
            showError(activity, null, activity.getString(R.string.EXPORT_NO_DATA));
            return;
        }

        Dexter.withActivity(activity)
            .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(
                new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        try {
                            // A null, empty or whitespace-only title falls back to the app name
                            // followed by " export".
                            String base_filename = StringUtils.defaultIfBlank(title, activity.getString(R.string.app_name) + " export");
                            if (appendTimestamp) {
                                @SuppressLint("SimpleDateFormat")
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.ITALY);
                                base_filename += " " + sdf.format(new Date());
                            }
                            // The extension is added after sanitizing, so it is never changed by
                            // the sanitizer.
                            String filename = FilenameUtils.sanitizeFilename(base_filename) + ".csv";
                            File export_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                            File export_file = new File(export_dir, filename);
                            // Creates the Documents directory if it is missing. If it cannot be
                            // created, the IOException lands in the catch at the bottom and shows
                            // the cannot-save message.
                            FileUtils.forceMkdirParent(export_file);

                            // Uses the default locale, and grouping is disabled, so numbers
                            // contain only a decimal separator. For example, 1234.5 becomes
                            // "1,234.5" in no locale, but "1234,5" where ',' is the decimal mark.
                            NumberFormat nf_export = NumberFormat.getNumberInstance();
                            nf_export.setGroupingUsed(false);
                            // use ';' as column separator when the locale uses ',' for decimals
                            char separator = ',';
                            // If the format is not a DecimalFormat, the separator stays ','.
                            if (nf_export instanceof DecimalFormat) {
                                DecimalFormat df = (DecimalFormat) nf_export;
                                DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
                                if (symbols.getDecimalSeparator() == ',') {
                                    separator = ';';
                                }
                            }
                            // Parallel arrays, all sized fields.size() and indexed like fields.
                            // They are filled once here so the per-row loop only does array
                            // lookups.
                            String[] field_names = new String[fields.size()];
                            int[] field_types = new int[fields.size()];
                            boolean[] is_number = new boolean[fields.size()];
                            boolean[] is_format = new boolean[fields.size()];
                            boolean[] is_lookup = new boolean[fields.size()];
                            JSONObject[] lookup_fields = new JSONObject[fields.size()];
                            for (int i = 0; i < fields.size(); i++) {
                                ContentValues cf = fields.get(i);
                                // getAsInteger returns a boxed value, so a field with no
                                // "fieldtype" fails on unboxing and the whole export ends in the
                                // error dialog.
                                int field_type = cf.getAsInteger("fieldtype");
                                field_names[i] = cf.getAsString("fieldname");
                                field_types[i] = field_type;
                                // Type 18 is excluded here even if isNumber accepts it, so that
                                // column is only ever handled by the lookup branch.
                                is_number[i] = SynconeCampo.isNumber(field_type) && field_type != 18;
                                // This flag matters only when translations_needed is true.
                                // Otherwise these columns are written as their raw string.
                                is_format[i] = field_type == 12
                                               || field_type == 31
                                               || field_type == 27
                                               || field_type == 21
                                               || field_type == 22
                                               || field_type == 29;
                                if (field_type == 18) {
                                    is_lookup[i] = true;
                                    try {
                                        // The lookup configuration comes from the field's "style"
                                        // JSON. If that JSON is malformed, the configuration is
                                        // null but the column is still exported.
                                        lookup_fields[i] = new JSONObject(cf.getAsString("style"));
                                    } catch (JSONException ignored) {
                                        lookup_fields[i] = null;
                                    }
                                } else {
                                    is_lookup[i] = false;
                                    lookup_fields[i] = null;
                                }
                            }
                            // FileWriter replaces any existing file with the same name, for
                            // example a second timestamped export within the same minute.
                            CSVWriter writer = new CSVWriter((new FileWriter(export_file)), separator);
                            try {
                                String[] header = new String[fields.size()];
                                for (int i = 0; i < fields.size(); i++) {
                                    ContentValues cf = fields.get(i);
                                    // A blank label falls back to the field name, and translation
                                    // is applied to whichever value was chosen.
                                    String field_label = StringUtils.defaultIfBlank(cf.getAsString("fieldlabel"), field_names[i]);
                                    if (translations_needed)
                                        field_label = SynconeTranslations.get().map(activity, field_label);
                                    header[i] = field_label;
                                }
                                writer.writeNext(header);

                                for (ContentValues cv : data) {
                                    String line[] = new String[fields.size()];
                                    for (int j = 0; j < fields.size(); j++) {
                                        // Branch order decides precedence: lookup first, then
                                        // numeric, then formatted-with-translation, then the raw
                                        // string.
                                        if (is_lookup[j]) {
                                            Long value = cv.getAsLong(field_names[j]);
                                            line[j] = SynconeCampoView.valueDescriptionForTipoCampo(activity, 18, value, null, lookup_fields[j]);
                                        } else if (is_number[j]) {
                                            Double number = cv.getAsDouble(field_names[j]);
                                            // A missing or null value stays null instead of
                                            // becoming 0. Present values go through nf_export, so
                                            // their decimal mark matches the chosen separator.
                                            line[j] = number == null ? null : nf_export.format(number);
                                        } else if (is_format[j] && translations_needed) {
                                            line[j] = SynconeCampoView.valueDescriptionForTipoCampo(activity, field_types[j], cv.getAsString(field_names[j]), null, null, true);
                                        } else {
                                            line[j] = cv.getAsString(field_names[j]);
                                        }
                                    }
                                    writer.writeNext(line);
                                }
                                // The totals row is appended after all data rows, and only when at
                                // least one sum field is given.
                                if (sum_fields != null && sum_fields.size() > 0) {
                                    String[] sums = new String[fields.size()];
                                    for (int i = 0; i < fields.size(); i++) {
                                        if (sum_fields.contains(field_names[i])) {
                                            // Columns whose type is not displayed as a number get
                                            // the type's description of a null value instead of a
                                            // numeric total.
                                            if (!SynconeCampo.isNumberDisplayed(field_types[i])) {
                                                sums[i] = SynconeCampoView.valueDescriptionForTipoCampo(activity, field_types[i], null, null, null);
                                            } else {
                                                // Adds every row's value through objToDouble. The
                                                // total is formatted with nf_export, so it uses the
                                                // same decimal mark as the data cells; for example,
                                                // 2.5 and 3 give "5.5", or "5,5".
                                                Double sum = 0d;
                                                for (ContentValues cv : data)
                                                    sum += SynconeCampo.objToDouble(cv.get(field_names[i]));
                                                sums[i] = nf_export.format(sum);
                                            }
                                        } else {
                                            // An empty string keeps the remaining totals aligned
                                            // with their columns.
                                            sums[i] = "";
                                        }
                                    }
                                    writer.writeNext(sums);
                                }
                            } finally {
                                // Closing in finally releases the file even when a write throws,
                                // and that exception still propagates to the outer catch.
                                writer.close();
                            }
                            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                            // The message shows only the Documents folder name and the file name,
                            // not the full path.
                            adb.setMessage(activity.getString(R.string.EXPORT_SAVED_IN, export_dir.getName() + "/" + export_file.getName()));
                            adb.setPositiveButton(R.string.OK, null);
                            // This lambda runs later, when the button is tapped, so it is outside
                            // the surrounding try.
                            adb.setNeutralButton(R.string.EXPORT_SAVED_OPEN, (dialog, which) -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The authority string has to match a FileProvider declared by the
                                // app, and the file must lie under a path that provider exposes
                                // for getUriForFile to return a content URI.
                                intent.setDataAndType(FileProvider.getUriForFile(activity, "info.done.nios4.provider", export_file), "text/csv");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.OPEN_WITH)));
                            });
                            adb.show();
                        } catch (Exception e) {
                            Timber.e(e);
                            showError(activity, null, activity.getString(R.string.EXPORT_CANNOT_SAVE));
                        }

                    }
                })
            .check();
    }

    /**
     * All five conditions must hold. Evaluation stops at the first false, so the country check
     * runs before any of the per-context checks.
     */
    public static boolean isExportPurchasable(Context ctx) {
        return PurchaseUtils.isPlayBillingAvailableInCountry()
            && PurchaseUnlock.isEnabled(ctx)
            && !PurchaseUnlock.isPurchased(ctx)
            && !PurchaseUtils.isWhiteLabelNoBuy(ctx)
            && ctx.getResources().getBoolean(R.bool.config_enable_export_purchase);
    }

    /**
     * A null title, as both callers here pass, gives a dialog with only the message and an OK
     * button that just dismisses it.
     */
    private static void showError(Context ctx, String title, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setPositiveButton(R.string.OK, null);
        adb.show();
    }


}
