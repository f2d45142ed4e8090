// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import com.intellij.openapi.util.Key;

import javax.swing.JComponent;

public final class ComponentUtil {
  private ComponentUtil() {
  }

  public static <T> void putClientProperty(JComponent component, Key<T> key, T value) {
    component.putClientProperty(key, value);
  }
}
