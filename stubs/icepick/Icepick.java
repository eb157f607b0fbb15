// Stand-in for the icepick 3 runtime: finds the generated Target$$Icepick class of an object
// (or of its nearest superclass that has one) and lets it save or restore the @State fields.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Icepick {
  private static final Map<Class<?>, Object> INJECTORS = new HashMap<>();

  private static Object injector(Class<?> cls, Object none) {
    if (INJECTORS.containsKey(cls)) return INJECTORS.get(cls);
    Object injector;
    try {
      injector = Class.forName(cls.getName() + "$$Icepick").newInstance();
    } catch (ClassNotFoundException e) {
      Class<?> parent = cls.getSuperclass();
      // Here the superclass search stops only at a null parent or a name starting with android.
      // Icepick stops at android. and java. names before it tries Class.forName.
      injector = parent == null || parent.getName().startsWith("android") ? none : injector(parent, none);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
    INJECTORS.put(cls, injector);
    return injector;
  }

  @SuppressWarnings("unchecked")
  public static <T> void saveInstanceState(T target, Bundle state) {
    ((Injector.Object<T>) injector(target.getClass(), new Injector.Object<T>())).save(target, state);
  }

  @SuppressWarnings("unchecked")
  public static <T> void restoreInstanceState(T target, Bundle state) {
    ((Injector.Object<T>) injector(target.getClass(), new Injector.Object<T>())).restore(target, state);
  }

  @SuppressWarnings("unchecked")
  public static <T> Parcelable saveInstanceState(T target, Parcelable state) {
    return ((Injector.View<T>) injector(target.getClass(), new Injector.View<T>())).save(target, state);
  }

  @SuppressWarnings("unchecked")
  public static <T> Parcelable restoreInstanceState(T target, Parcelable state) {
    return ((Injector.View<T>) injector(target.getClass(), new Injector.View<T>())).restore(target, state);
  }
}
