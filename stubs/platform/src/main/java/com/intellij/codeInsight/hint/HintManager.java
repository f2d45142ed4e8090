// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

/** Shows hints in editors; the stand-in host has no screen to show them on. */
public class HintManager {
  private static final HintManager INSTANCE = new HintManager();

  public static HintManager getInstance() {
    return INSTANCE;
  }

  public void showInformationHint(Editor editor, String text) {
  }

  public void showErrorHint(Editor editor, String text) {
  }
}
