/*
 * Provides the Java-specific extras for UML diagrams: element providers for implementations and
 * parents, drag-and-drop support, node highlighting, an add-element action and a group of
 * dependency display settings. The providers and the settings group are static, so every
 * JavaUmlExtras instance shares them. Drag-and-drop support and the highlighter are created
 * separately for each instance.
 */
package com.intellij.uml.java;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.UmlNodeHighlighter;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.diagram.settings.DiagramConfigElement;
import com.intellij.diagram.settings.DiagramConfigGroup;
import com.intellij.psi.PsiElement;
import com.intellij.uml.java.actions.JavaAddElementAction;
import com.intellij.uml.java.providers.PsiClassImplementations;
import com.intellij.uml.java.providers.PsiClassParents;
import com.intellij.uml.java.utils.DiagramJavaBundle;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.NotNull;

public final class JavaUmlExtras extends DiagramExtras<PsiElement> {
  private static final DiagramElementsProvider[] providers =
    {new PsiClassImplementations(), new PsiClassParents()};

  /**
   * The settings are one group, filled with five toggles in the static block below, and the same
   * group is returned by getAdditionalDiagramSettings.
   */
  private static final DiagramConfigGroup[] settings = new DiagramConfigGroup[] {
    new DiagramConfigGroup(DiagramBundle.message("uml.dependencies.settings.group.title"))};
  static {
    settings[0].addElement(new DiagramConfigElement(DiagramJavaBundle.message("config.element.show.one.to.one"), true));
    settings[0].addElement(new DiagramConfigElement(DiagramJavaBundle.message("config.element.show.one.to.many"), true));
    settings[0].addElement(new DiagramConfigElement(DiagramJavaBundle.message("config.element.show.usages"), true));
    // The cyclic-dependency toggle is the only one that starts off. The other four default to
    // true.
    settings[0].addElement(new DiagramConfigElement(DiagramJavaBundle.message("config.element.show.cyclic"), false));
    settings[0].addElement(new DiagramConfigElement(DiagramJavaBundle.message("config.element.others"), true));
  }

  private final DiagramDnDProvider<PsiElement> dndSupport = new JavaUmlDnDSupport();
  private final JavaUmlNodeHighlighter myHighlighter = new JavaUmlNodeHighlighter();

  @Override
  public DiagramElementsProvider<PsiElement> @NotNull [] getElementsProviders() {
    return providers;
  }

  @Override
  public DiagramDnDProvider<PsiElement> getDnDProvider() {
    return dndSupport;
  }

  @Override
  public UmlNodeHighlighter<PsiElement> getNodeHighlighter() {
    return myHighlighter;
  }

  @Override
  public DiagramConfigGroup @NotNull [] getAdditionalDiagramSettings() {
    return settings;
  }

  @Override
  public DiagramAddElementAction getAddElementHandler() {
    // A new action object is created on every call, so no state carries over between uses.
    return new JavaAddElementAction();
  }

  @Override
  public boolean isExpandCollapseActionsImplemented() {
    // Returning true marks the expand and collapse actions as handled for Java diagrams.
    return true;
  }
}
