/*
 * Helpers that bridge Lua scripts (LuaJ) and the host app: they convert Syncone field values, JSON
 * and Lua tables in both directions, upload files to the server's temporary folder, and show
 * toasts, prompts and message boxes whose answers come back through Callback. Work that must touch
 * the UI is posted with script.runOnUiThread; setFieldValue also suspends the script with yield
 * until the UI block calls resume. PropertiesMetatable lets a Lua table expose Java getters and
 * setters as if they were plain fields.
 */
package info.done.nios4.script;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorenzostanco.utils.ToastQueue;

import info.done.nios4.R;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaNumber;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;

import timber.log.Timber;

final class ScriptLibraryUtils {
    /**
     * Converts a field's stored object into a Lua value by its field type, testing TID, then real,
     * then integer types, with the first match winning. Any other type becomes its toString()
     * text, and a null field gives an empty string rather than nil.
     */
    static public LuaValue getFieldValue(SynconeCampo campo) {
        if (campo != null) {
            int tipoCampo = campo.getTipoCampo();

            if (SynconeCampo.isTID(tipoCampo))
                return LuaNumber.valueOf(getTimestampFromDate(SynconeUtils.getDateFromTid(SynconeCampo.objToLong(campo.getObj()))));
            if (SynconeCampo.isRealNumber(tipoCampo))
                return LuaNumber.valueOf(SynconeCampo.objToDouble(campo.getObj()));
            if (SynconeCampo.isNumber(tipoCampo))
                return LuaInteger.valueOf(SynconeCampo.objToLong(campo.getObj()));
            return LuaString.valueOf(campo.getObj().toString());
        } else
            return LuaString.valueOf("");
    }

    /**
     * Writes a Lua value into a field on the UI thread and blocks the calling script until that
     * write is done. The script's yield suspends it, and the resume at the end of the posted block
     * lets it continue, so the field is already updated when this returns nil.
     */
    static public LuaValue setFieldValue(SynconeCampo campo, LuaValue value, Script script) {
        script.runOnUiThread(() -> {
            if (campo != null) {
                // Both user-info flags are set before setObj, so they are already present when the
                // value changes.
                campo.getUserInfo().put("finalize_skip", true);
                campo.getUserInfo().put("script_skip", true);

                int tipoCampo = campo.getTipoCampo();

                if (SynconeCampo.isTID(tipoCampo)) {
                    long newValue = value.tolong();
                    // Zero is stored as 0 without going through date conversion, so a script can
                    // clear a date field. Other values may be seconds or TIDs.
                    campo.setObj(newValue != 0 ? SynconeUtils.getTidFromDate(getDateFromTimestampOrTID(newValue)) : 0);
                } else if (SynconeCampo.isRealNumber(tipoCampo))
                    campo.setObj(value.todouble());
                else if (SynconeCampo.isNumber(tipoCampo))
                    campo.setObj(value.tolong());
                else
                    campo.setObj(value.tojstring());
            }
            // resume runs even when the field is null; without it the script would stay suspended
            // by the yield below.
            script.resume();
        });

        script.yield();

        return LuaValue.NIL;
    }


    /**
     * Accepts either Unix seconds or a TID, telling them apart only by size. A malformed TID falls
     * back to the current time instead of throwing.
     */
    static public Date getDateFromTimestampOrTID(long timestampOrTID) {
        try {
            if (timestampOrTID > 10000000000000L) // Values this large are treated as TIDs, not Unix timestamps
                return SynconeUtils.getDateFromTid(timestampOrTID);
            // Seconds are scaled to milliseconds: 1,500 becomes new Date(1,500,000).
            return new Date(timestampOrTID * 1000);
        } catch (Exception e) {
            return new Date();
        }
    }


    /**
     * Integer division drops the milliseconds, so 1,500,999 ms gives 1,500 seconds.
     */
    static public long getTimestampFromDate(Date date) {
        return date.getTime() / 1000;
    }


    /**
     * A value like {"gguidfile":"abc"} yields "abc". Plain text that is not JSON, or JSON lacking
     * that key, throws JSONException and is returned unchanged, so "abc" also yields "abc".
     */
    static public String getOrUnpackFileGGUID(String inputValue) {
        String fileGGUID;
        try {
            JSONObject o = new JSONObject(inputValue);
            fileGGUID = o.getString("gguidfile");
        } catch (JSONException e) {
            fileGGUID = inputValue;
        }
        return fileGGUID;
    }


    /**
     * Upload a file to the server's temporary folder and return the URL returned by the server.
     * If the upload fails, fail silently and return an empty string.
     *
     * @param syncone             Syncone connection object
     * @param tempFileToStore     File to upload
     * @param destinationFileName Destination file name
     * @return String URL of uploaded file or "" on failure
     */
    static public String uploadTemporaryFile(Syncone syncone, File tempFileToStore, String destinationFileName) {
        Timber.v("Uploading temporary file to server: %s", tempFileToStore.getAbsolutePath());

        Uri.Builder builder = syncone.prepareURL("file_upload_temp");
        builder.appendQueryParameter("filename", destinationFileName);

        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(builder.build().toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            // The raw file bytes are the whole POST body; the target name travels only in the
            // filename query parameter set above.
            FileUtils.copyFile(tempFileToStore, urlConnection.getOutputStream());

            JSONObject object = new JSONObject(IOUtils.toString(urlConnection.getInputStream(), "UTF-8"));

            // A reply whose result is not "OK" is turned into an exception so it ends up in the
            // same catch as network errors and returns "".
            if (!object.getString("result").equals("OK"))
                throw new Exception("Upload failed with WS error: " + object.optInt("error", 500));

            String returnedUrl = object.optString("url");

            if (StringUtils.isNotBlank(returnedUrl)) {
                return returnedUrl;
            } else
                return "";

        } catch (Exception e) {
            Timber.e(e);
            Timber.e("File upload failed: %s", tempFileToStore.getAbsolutePath());
            return ""; // Fail silently
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }


    /**
     * Upload a file to the server's temporary folder and pass the returned URL to the callback.
     * If the upload fails, pass an empty string to the callback.
     *
     * @param syncone             Syncone connection object
     * @param tempFileToStore     File to upload
     * @param destinationFileName Destination file name
     * @param callback            Callback called at the end with the uploaded file URL
     */
    static public void uploadTemporaryFileInBackground(Syncone syncone, File tempFileToStore, String destinationFileName, Callback<String> callback) {
        // The callback runs on this worker thread, not on the UI thread, so callers that touch
        // views must post back themselves.
        new Thread(() -> {
            String filePath = uploadTemporaryFile(syncone, tempFileToStore, destinationFileName);
            callback.callback(filePath);
        }).start();
    }


    /**
     * Queues a long toast and returns at once without waiting for it to appear. The weak reference
     * means nothing is shown once the context has been collected.
     */
    static public LuaValue showMessage(WeakReference<Context> mContext, Script script, LuaValue luaValue) {
        // Must be executed on main Android thread
        script.runOnUiThread(() -> {
            Context context = mContext.get();
            if (context != null)
                ToastQueue.enqueue(context, luaValue.tojstring(), Toast.LENGTH_LONG);
        });

        return LuaValue.NIL;
    }

    /**
     * Shows a non-cancelable text prompt, so an answer arrives through Cancel (""), OK (the typed
     * text) or the keyboard's Done action (the typed text, then dismiss). If the activity's window
     * can no longer host a dialog, "" is passed back immediately.
     */
    static public void showPrompt(Activity activity, String label, String defaultValue, boolean password, Callback<String> callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_script_prompt, null);

        TextView titleTextView = view.findViewById(R.id.title);
        EditText valueEditText = view.findViewById(R.id.value);

        // A blank label hides the title entirely instead of leaving an empty row.
        titleTextView.setVisibility(StringUtils.isBlank(label) ? View.GONE : View.VISIBLE);
        titleTextView.setText(StringUtils.defaultIfEmpty(label, ""));

        valueEditText.setText(StringUtils.defaultIfEmpty(defaultValue, ""));

        int inputType = InputType.TYPE_CLASS_TEXT;
        // The password variation is OR-ed onto the text class, since an input type combines a
        // class with a variation.
        if (password) inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;

        valueEditText.setInputType(inputType);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setNegativeButton(R.string.CANCEL, (dialog, which) -> callback.callback(""));
        alertDialogBuilder.setPositiveButton(R.string.OK, (dialog, which) -> callback.callback(valueEditText.getText().toString()));

        final AlertDialog dialog = alertDialogBuilder.create();

        valueEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callback.callback(valueEditText.getText().toString());
                dialog.dismiss();
                return true;
            }
            return false;
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ex) {
            callback.callback("");
        }
    }

    /**
     * Shows a non-cancelable message box and reports the pressed button as a number per the
     * mapping below. For example responseType 4 puts Cancel on the neutral button, which reports
     * 4.
     */
    static public void showMessageBox(Activity activity, String label, int responseType, int iconType, Callback<Integer> callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_script_message_box, null);

        TextView titleTextView = view.findViewById(R.id.title);
        ImageView iconImageView = view.findViewById(R.id.icon);

        titleTextView.setText(StringUtils.defaultIfEmpty(label, ""));

        // Icon types: 1 = info, 2 = question, 3 = warning, 4 = error
        switch (iconType) {
            case 1:
                iconImageView.setImageResource(R.drawable.ic_info_black_24dp);
                break;
            case 2:
                iconImageView.setImageResource(R.drawable.ic_baseline_help_24);
                break;
            case 3:
                iconImageView.setImageResource(R.drawable.ic_baseline_warning_24);
                break;
            case 4:
                iconImageView.setImageResource(R.drawable.ic_baseline_error_24);
                break;
            // Unknown icon codes, including 0, hide the image instead of showing a blank slot.
            default:
                iconImageView.setVisibility(View.GONE);
                break;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false);

        // Response types: 1 = OK, 2 = OK/Cancel, 3 = Yes/No, 4 = Yes/No/Cancel
        // Responses: 1 = yes, 2 = no, 3 = OK, 4 = cancel, 0 = default
        switch (responseType) {
            case 1:
                alertDialogBuilder.setPositiveButton(R.string.OK, (dialog, which) -> callback.callback(3));
                break;
            case 2:
                alertDialogBuilder.setPositiveButton(R.string.OK, (dialog, which) -> callback.callback(3));
                alertDialogBuilder.setNegativeButton(R.string.CANCEL, (dialog, which) -> callback.callback(4));
                break;
            case 3:
                alertDialogBuilder.setPositiveButton(R.string.YES, (dialog, which) -> callback.callback(1));
                alertDialogBuilder.setNegativeButton(R.string.NO, (dialog, which) -> callback.callback(2));
                break;
            case 4:
                alertDialogBuilder.setPositiveButton(R.string.YES, (dialog, which) -> callback.callback(1));
                alertDialogBuilder.setNegativeButton(R.string.NO, (dialog, which) -> callback.callback(2));
                alertDialogBuilder.setNeutralButton(R.string.CANCEL, (dialog, which) -> callback.callback(4));
                break;
            default:
                // An unknown response type still gets a single OK button reporting 0, so the
                // dialog can always be closed.
                alertDialogBuilder.setPositiveButton(R.string.OK, (dialog, which) -> callback.callback(0));
                break;
        }

        try {
            alertDialogBuilder.show();
        } catch (WindowManager.BadTokenException ex) {
            // A dialog that cannot be shown reports 0, so a caller waiting on the callback is not
            // left hanging.
            callback.callback(0);
        }
    }


    /**
     * Recursively converts org.json values into Lua values. Arrays become tables indexed from 1,
     * so ["a","b"] becomes {[1]="a",[2]="b"}. All numbers go through double, and JSON null or
     * other types become nil.
     */
    static public LuaValue getLuaValueFromJson(Object jsonObject) {
        if (jsonObject instanceof JSONArray) {
            LuaTable table = new LuaTable();
            for (int i = 0; i < ((JSONArray) jsonObject).length(); i++) {
                try {
                    table.set(i + 1, getLuaValueFromJson(((JSONArray) jsonObject).get(i)));
                } catch (JSONException ignored) {
                }
            }
            return table;
        } else if (jsonObject instanceof JSONObject) {
            LuaTable table = new LuaTable();
            JSONObject jsonObj = (JSONObject) jsonObject;
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt is used because keys come from the object itself; a null member yields nil,
                // which leaves that key absent from the table.
                table.set(key, getLuaValueFromJson(jsonObj.opt(key)));
            }
            return table;
        } else if (jsonObject instanceof Boolean) {
            return LuaValue.valueOf((Boolean) jsonObject);
        } else if (jsonObject instanceof Number) {
            return LuaValue.valueOf(((Number) jsonObject).doubleValue());
        } else if (jsonObject instanceof String) {
            return LuaValue.valueOf((String) jsonObject);
        }
        return LuaValue.NIL;
    }

    /**
     * Converts a Lua value back into org.json form. A table counts as an array only when t[1] is
     * non-nil. Otherwise every key/value pair is written into an object under the key's string
     * form.
     */
    static public Object getJsonFromLuaValue(LuaValue value) {
        if (value.istable()) {
            if (value.get(1).isnil()) {
                JSONObject jsonObject = new JSONObject();
                // Uses the raw next() iteration protocol: starting from nil, each call returns the
                // following key and value until the key comes back nil.
                for (LuaValue k = LuaValue.NIL; ; ) {
                    Varargs n = value.next(k);
                    k = n.arg1();
                    if (k.isnil()) break;
                    LuaValue v = n.arg(2);
                    try {
                        jsonObject.put(k.tojstring(), getJsonFromLuaValue(v));
                    } catch (JSONException ignored) {
                    }
                }
                return jsonObject;
            } else {
                JSONArray jsonArray = new JSONArray();
                // The array walk stops at the first nil, so {1,2,nil,4} becomes [1,2] and
                // non-numeric keys in a mixed table are dropped.
                for (int i = 1; ; i++) {
                    LuaValue v = value.get(i);
                    if (v.isnil()) break;
                    jsonArray.put(getJsonFromLuaValue(v));
                }
                return jsonArray;
            }
        } else if (value.isboolean()) {
            return value.toboolean();
        } else if (value instanceof LuaNumber) {
            // Whole numbers keep an integral Java type, Integer when they fit and Long otherwise,
            // so 3 is written as 3 and not 3.0.
            if (value.isint())
                return value.toint();
            else if (value.islong())
                return value.tolong();
            return value.todouble();
        } else if (value.isstring()) {
            return value.tojstring();
        }
        // Functions, userdata and nil map to null; as an object value, org.json's put with null
        // leaves that key out.
        return null;
    }

    /**
     * Flattens a table into string pairs using tojstring on both sides, so {a=1} gives "a" -> "1".
     * A non-table argument returns null, not an empty map.
     */
    static public Map<String, String> getStringsMapFromLuaValue(LuaValue value) {
        if (value.istable()) {
            Map<String, String> map = new HashMap<>();
            for (LuaValue k = LuaValue.NIL; ; ) {
                Varargs n = value.next(k);
                k = n.arg1();
                if (k.isnil()) break;
                LuaValue v = n.arg(2);
                map.put(k.tojstring(), v.tojstring());
            }
            return map;
        }

        return null;
    }


    static public boolean isTruthy(LuaValue value) {
        // Unlike Lua's own rule, zero and nil count as false here because non-booleans are judged
        // by toint().
        return value.isboolean() ? value.toboolean() : value.toint() != 0;
    }


    /**
     * Metatable that routes reads and writes of named keys to Java Property objects kept in a
     * separate map, not stored as raw table entries. Lua only consults __index and __newindex for
     * keys missing from the raw table, so a property stays live only while no raw value shadows
     * it.
     */
    static public class PropertiesMetatable extends LuaTable {
        private Map<String, Property> properties;

        public PropertiesMetatable() {
            properties = new HashMap<>();

            set("__index", new TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue table, LuaValue key) {
                    Property property = properties.get(key.tojstring());
                    return (property != null) ? property.get() : NIL;
                }
            });

            set("__newindex", new ThreeArgFunction() {
                @Override
                public LuaValue call(LuaValue table, LuaValue key, LuaValue value) {
                    Property property = properties.get(key.tojstring());
                    // Unknown keys are stored raw on the table itself, after which Lua reads them
                    // directly without coming back here.
                    if (property != null) property.set(value);
                    else table.rawset(key, value);
                    return NIL;
                }
            });
        }

        public void set(String name, final Property property) {
            properties.put(name, property);
        }

        /**
         * Wraps a getter-only property so that writes are silently ignored. Because nothing is
         * stored raw, later reads still go through the getter.
         */
        public void set(String name, final ReadOnlyProperty property) {
            properties.put(name, new Property() {
                LuaValue get() {
                    return property.get();
                }

                void set(LuaValue value) {
                }
            });
        }


        public interface ReadOnlyProperty {
            LuaValue get();
        }

        /**
         * Getter/setter pair consulted by the metamethods; set receives the raw Lua value with no
         * conversion.
         */
        public static abstract class Property {
            abstract LuaValue get();

            abstract void set(LuaValue value);
        }
    }


    /**
     * Single-method result sink used by the dialogs and the background upload to hand back their
     * answer.
     */
    public interface Callback<T> {
        void callback(T value);
    }
}
