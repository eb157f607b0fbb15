/*
 * Reads a print template's page layout from its "format" object into public fields: box name,
 * size, margins, orientation and the continuous-form flag. isValid reports whether that object was
 * found.
 */
package info.done.nios4.stampa;

import android.content.Context;

import info.done.nios4.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintTemplateFormat {
    private JSONObject format;
    private boolean valid = false;

    public String boxName;
    public int boxW = 0;
    public int boxH = 0;
    public int boxTop = 0;
    public int boxBottom = 0;
    public int boxLeft = 0;
    public int boxRight = 0;
    public boolean landscape = false;
    public boolean continua = false;

    /**
     * When "format" is missing or is not an object, getJSONObject throws, valid stays false,
     * boxName stays null and every number stays 0.
     */
    public PrintTemplateFormat(JSONObject templateJson, Context context) {
        try {
            this.format = templateJson.getJSONObject("format");

            this.boxName = this.format.optString("box_name", context.getString(R.string.app_name));
            this.boxW = this.format.optInt("box_w", 0);
            this.boxH = this.format.optInt("box_h", 0);
            this.boxTop = this.format.optInt("box_top", 0);
            this.boxBottom = this.format.optInt("box_bottom", 0);
            this.boxLeft = this.format.optInt("box_left", 0);
            this.boxRight = this.format.optInt("box_right", 0);
            // Accepts either a JSON boolean or a number: for "landscape": 1, optBoolean gives
            // false but optInt gives 1, so the flag is true.
            this.landscape = this.format.optBoolean("landscape", false) || (this.format.optInt("landscape", 0) != 0);
            this.continua = this.format.optBoolean("cform", false) || (this.format.optInt("cform", 0) != 0);
            this.valid = true;
        } catch (JSONException e) {
            // Ignore
        }
    }

    public JSONObject getJSON() {
        return format;
    }

    public boolean isValid() {
        return valid;
    }
}
