// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.SeparatorPlacement;
import com.intellij.psi.PsiElement;

public final class LineMarkersPass {
  private LineMarkersPass() {
  }

  /** A separator line drawn above the element's line. */
  public static LineMarkerInfo<PsiElement> createMethodSeparatorLineMarker(PsiElement startFrom, EditorColorsManager colorsManager) {
    LineMarkerInfo<PsiElement> info =
      new LineMarkerInfo<>(startFrom, startFrom.getTextRange(), null, null, null, GutterIconRenderer.Alignment.RIGHT);
    info.separatorColor = colorsManager.getMethodSeparatorColor();
    info.separatorPlacement = SeparatorPlacement.TOP;
    return info;
  }
}
