// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import com.intellij.openapi.util.Key;

import javax.swing.JComponent;

public final class ComponentUtil {
  private ComponentUtil() {
  }

  /** The nearest parent of the component (itself included) of the class, or null. */
  public static <T> T getParentOfType(Class<? extends T> parentClass, java.awt.Component component) {
    for (java.awt.Component c = component; c != null; c = c.getParent()) if (parentClass.isInstance(c)) return parentClass.cast(c);
    return null;
  }

  public static <T> void putClientProperty(JComponent component, Key<T> key, T value) {
    component.putClientProperty(key, value);
  }
}
