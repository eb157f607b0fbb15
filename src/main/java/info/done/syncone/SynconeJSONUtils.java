/*
 * Converts between Android ContentValues rows and org.json objects, and reads JSON values without
 * throwing. Rows become JSON by copying each key and value. JSON becomes a row through
 * toContentValues, which can filter keys, wrap them in backticks and map JSON types onto column
 * types. The opt helpers treat a null object, a missing key and JSON null alike and return a
 * fallback for them.
 */
package info.done.syncone;

import android.content.ContentValues;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class SynconeJSONUtils {

  public static JSONArray toJSONArray(List<ContentValues> models) {
    JSONArray array = new JSONArray();
    for (ContentValues model : models) {
      array.put(toJSONObject(model));
    }
    return array;
  }

  public static JSONObject toJSONObject(ContentValues contentValues) {
    JSONObject json = new JSONObject();
    try {
      for (Map.Entry<String, Object> item : contentValues.valueSet()) {
        json.put(item.getKey(), item.getValue());
      }
    } catch (JSONException e) {
    }
    return json;
  }

  /**
   * The field filter is tested against the plain JSON key, before any backticks are added, so the
   * set holds bare names; a null set keeps every key.
   */
  public static ContentValues toContentValues(JSONObject json, Set<String> fields, boolean fieldsAsBackTics) {
    ContentValues result = new ContentValues();
    if (null != json) {
      for (Iterator<String> keys = json.keys(); keys.hasNext();) {
        String key = keys.next();
        if ((null != fields) && !fields.contains(key)) {
          continue;
        }
        final Object value = json.opt(key);
        if (fieldsAsBackTics) {
          key = "`" + key + "`";
        }
        if (null == value) {
          result.put(key, "");
        } else if (value instanceof Boolean) {
          result.put(key, ((Boolean)value) ? 1L : 0L);
        } else if (value instanceof Integer) {
          result.put(key, (Integer)value);
        } else if (value instanceof Long) {
          result.put(key, (Long)value);
        } else if (value instanceof Double) {
          result.put(key, (Double)value);
        } else if (value instanceof Float) {
          result.put(key, (Float)value);
        } else {
          result.put(key, value.toString());
        }
      }
    }
    return result;
  }

  public static ContentValues toContentValues(JSONObject json, String[] fields) {
    // A null array means no filter; duplicate names collapse in the set.
    return toContentValues(json, (null == fields)? null : new HashSet<>(Arrays.asList(fields)), false);
  }

    /**
     * True when the value is boolean true or reads as a number above zero: {"a":2} and {"a":0.5}
     * give true, while 0, -1, JSON null and a non-numeric string (optDouble then yields NaN) give
     * false.
     */
    public static boolean optTruthy(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return false;
        }
        if (json.optBoolean(key)) {
            return true;
        }
        if (json.optLong(key) > 0) {
            return true;
        }
        if (json.optDouble(key) > 0) {
            return true;
        }
        return false;
    }

  public static int optInt(JSONObject json, String key) {
    return optInt(json, key, 0);
  }

  public static int optInt(JSONObject json, String key, int fallback) {
    if (json == null || json.isNull(key)) {
      return fallback;
    }
    // Boolean true maps to 1 here because org.json's optInt does not convert booleans; false falls
    // through to optInt and yields the fallback.
    if (Boolean.TRUE.equals(json.opt(key))) {
      return 1;
    }
    return json.optInt(key, fallback);
  }

  public static String optString(JSONObject json, String key) {
    return optString(json, key, null);
  }

  /**
   * Returns the fallback for null, JSON null, nested objects or arrays, boolean false and blank
   * text, so {"a":"  "} gives the fallback while {"a":true} gives "true".
   */
  public static String optString(JSONObject json, String key, String fallback) {
    if (json == null || json.isNull(key)) {
      return fallback;
    }
    Object value = json.opt(key);
    if (value instanceof JSONObject) {
      return fallback;
    }
    if (value instanceof JSONArray) {
      return fallback;
    }
    if (Boolean.FALSE.equals(value)) {
      return fallback;
    }
    return StringUtils.defaultIfBlank(json.optString(key), fallback);
  }

    /**
     * Objects are applied in argument order and later ones win on shared keys: merging {a:1} with
     * {a:2,b:3} gives {a:2,b:3}.
     */
    public static JSONObject mergeJSONObject(JSONObject... objects) throws JSONException {
        JSONObject jsonMerged = new JSONObject();
        for (JSONObject obj : objects) {
            Iterator it = obj.keys();
            while (it.hasNext()) {
                String key = (String)it.next();
                jsonMerged.put(key, obj.get(key));
            }
        }
        return jsonMerged;
    }
}
