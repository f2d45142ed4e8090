// Stand-in of the host's API, written from this project's callers.
package com.intellij.database;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.util.KeyedLazyInstance;
import com.intellij.util.xmlb.annotations.Attribute;

import java.lang.reflect.Constructor;

/**
 * An extension for one engine: {@code dbms} is a {@link Dbms} name. A class with a constructor taking the engine is
 * made with it (one helper class serves several engines); another class as the host makes extensions.
 */
public class DbmsExtensionPoint<T> extends AbstractExtensionPointBean implements KeyedLazyInstance<T> {
  @Attribute("dbms")
  public String dbms;

  @Attribute("implementationClass")
  public String implementationClass;

  /** A static field of the class that holds the one instance (a language such as an SQL dialect), if it has one. */
  @Attribute("fieldName")
  public String fieldName;

  private volatile T myInstance;

  @Override
  public String getKey() {
    return dbms;
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized T getInstance() {
    if (myInstance == null) {
      try {
        Class<?> aClass = Class.forName(implementationClass, true, getClass().getClassLoader());
        if (fieldName != null) return myInstance = (T)aClass.getField(fieldName).get(null);
        for (Constructor<?> constructor : aClass.getDeclaredConstructors()) {
          if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == Dbms.class) {
            constructor.setAccessible(true);
            return myInstance = (T)constructor.newInstance(Dbms.valueOf(dbms));
          }
        }
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + implementationClass + " for " + dbms, e);
      }
      myInstance = instantiateClass(implementationClass);
    }
    return myInstance;
  }
}
