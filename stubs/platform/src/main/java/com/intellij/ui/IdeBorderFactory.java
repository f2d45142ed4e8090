// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class IdeBorderFactory {
  private IdeBorderFactory() {
  }

  public static Border createTitledBorder(String title) {
    return BorderFactory.createTitledBorder(title);
  }
}
