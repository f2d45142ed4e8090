/*
 * Static helpers for diagram code: the editor-tab colour of an element's file, graph sizing handed
 * to GraphUtil, and navigation from a node to its element.
 */
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.fileEditor.impl.EditorTabPresentationUtil;
import com.intellij.openapi.graph.GraphUtil;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.awt.Color;
import java.awt.Dimension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiagramUtils {
  /**
   * The class has only static members and is never instantiated.
   */
  private DiagramUtils() {
  }

  /** The colour the editor tab of the element's file is drawn with, or null when it has none. */
  @Nullable
  public static Color getFileTabForeground(@NotNull Object element) {
    // Anything that is not a PSI element, such as a plain string, has no file and so no colour.
    if (!(element instanceof PsiElement)) return null;
    PsiFile file = ((PsiElement)element).getContainingFile();
    // Each step can yield null, and any null gives a null colour instead of a lookup.
    VirtualFile vFile = file == null ? null : file.getVirtualFile();
    return vFile == null ? null : EditorTabPresentationUtil.getFileForegroundColor(file.getProject(), vFile);
  }

  @NotNull
  public static Dimension calcGraphSize(@NotNull DiagramBuilder builder) {
    // Both sizing helpers pass straight to GraphUtil, and the boolean below is whatever GraphUtil
    // reports.
    return GraphUtil.calcGraphSize(builder);
  }

  public static boolean setBestPopupSizeForGraph(@NotNull JBPopup popup, @NotNull DiagramBuilder builder) {
    return GraphUtil.setBestPopupSizeForGraph(popup, builder);
  }

  /** Opens the node's element in its editor, when it can be navigated to. */
  public static void navigateTo(@NotNull DiagramNode<?> node) {
    Object element = node.getIdentifyingElement();
    // Elements that are not Navigatable, or that say they cannot navigate, are ignored without
    // error. The true argument asks for focus in the opened editor.
    if (element instanceof Navigatable && ((Navigatable)element).canNavigate()) ((Navigatable)element).navigate(true);
  }
}
