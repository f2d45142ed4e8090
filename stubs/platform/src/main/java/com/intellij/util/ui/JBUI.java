// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

import com.intellij.ui.scale.JBUIScale;

import java.awt.Dimension;

public final class JBUI {
  private JBUI() {
  }

  public static Dimension size(int widthAndHeight) {
    return new Dimension(JBUIScale.scale(widthAndHeight), JBUIScale.scale(widthAndHeight));
  }
}
