// Stand-in for the icepick 3 runtime: the bases of the generated $$Icepick classes and the Helper
// that keeps each @State field in the Bundle under the class-prefixed key.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Injector {

  public static class Object<T> {
    public void restore(T target, Bundle state) {
    }

    public void save(T target, Bundle state) {
    }
  }

  public static class View<T> {
    public Parcelable restore(T target, Parcelable state) {
      return state;
    }

    public Parcelable save(T target, Parcelable state) {
      return state;
    }
  }

  public static class Helper {
    private final String prefix;

    /**
     * The bundlers map is ignored in this stub, whereas icepick's Helper keeps it so that fields
     * can be saved through their custom Bundler.
     */
    public Helper(String prefix, Map<String, Bundler<?>> bundlers) {
      this.prefix = prefix;
    }

    public Parcelable getParent(Bundle state) {
      return state.getParcelable(prefix + "$$SUPER");
    }

    public Bundle putParent(Parcelable parent) {
      Bundle state = new Bundle();
      state.putParcelable(prefix + "$$SUPER", parent);
      return state;
    }

    /**
     * Only these value types are handled here, whereas icepick's Helper also gets and puts others,
     * such as float, char and arrays.
     */
    public boolean getBoolean(Bundle state, String key) { return state.getBoolean(prefix + key); }
    public void putBoolean(Bundle state, String key, boolean value) { state.putBoolean(prefix + key, value); }
    public Boolean getBoxedBoolean(Bundle state, String key) { return (Boolean) state.getSerializable(prefix + key); }
    public void putBoxedBoolean(Bundle state, String key, Boolean value) { state.putSerializable(prefix + key, value); }
    public int getInt(Bundle state, String key) { return state.getInt(prefix + key); }
    public void putInt(Bundle state, String key, int value) { state.putInt(prefix + key, value); }
    public Integer getBoxedInt(Bundle state, String key) { return (Integer) state.getSerializable(prefix + key); }
    public void putBoxedInt(Bundle state, String key, Integer value) { state.putSerializable(prefix + key, value); }
    public long getLong(Bundle state, String key) { return state.getLong(prefix + key); }
    public void putLong(Bundle state, String key, long value) { state.putLong(prefix + key, value); }
    public double getDouble(Bundle state, String key) { return state.getDouble(prefix + key); }
    public void putDouble(Bundle state, String key, double value) { state.putDouble(prefix + key, value); }
    public String getString(Bundle state, String key) { return state.getString(prefix + key); }
    public void putString(Bundle state, String key, String value) { state.putString(prefix + key, value); }
    public Bundle getBundle(Bundle state, String key) { return state.getBundle(prefix + key); }
    public void putBundle(Bundle state, String key, Bundle value) { state.putBundle(prefix + key, value); }
    public Parcelable getParcelable(Bundle state, String key) { return state.getParcelable(prefix + key); }
    public void putParcelable(Bundle state, String key, Parcelable value) { state.putParcelable(prefix + key, value); }
    public Serializable getSerializable(Bundle state, String key) { return state.getSerializable(prefix + key); }
    public void putSerializable(Bundle state, String key, Serializable value) { state.putSerializable(prefix + key, value); }
    public <P extends Parcelable> ArrayList<P> getParcelableArrayList(Bundle state, String key) { return state.getParcelableArrayList(prefix + key); }
    public void putParcelableArrayList(Bundle state, String key, ArrayList<? extends Parcelable> value) { state.putParcelableArrayList(prefix + key, value); }
    public ArrayList<Integer> getIntegerArrayList(Bundle state, String key) { return state.getIntegerArrayList(prefix + key); }
    public void putIntegerArrayList(Bundle state, String key, ArrayList<Integer> value) { state.putIntegerArrayList(prefix + key, value); }
    public ArrayList<String> getStringArrayList(Bundle state, String key) { return state.getStringArrayList(prefix + key); }
    public void putStringArrayList(Bundle state, String key, ArrayList<String> value) { state.putStringArrayList(prefix + key, value); }
  }
}
