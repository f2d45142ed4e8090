/*
 * Supplies the PHP UML diagram with its drag-and-drop provider, the two element providers for
 * supertypes and implementations, and the default add-element handler, and reports that
 * expand/collapse actions are implemented.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.uml.providers.PhpImplementationsProvider;
import com.jetbrains.php.uml.providers.PhpSupersProvider;

import org.jetbrains.annotations.NotNull;

public class PhpUmlExtras extends DiagramExtras<PsiElement> {

  /**
   * Static, so one drag-and-drop provider is shared by every instance.
   */
  private static final PhpDnDProvider dndProvider = new PhpDnDProvider();
  /**
   * Built per instance; the same array is returned on every call.
   */
  private final DiagramElementsProvider[] providers = new DiagramElementsProvider[]{
    new PhpSupersProvider(),
    new PhpImplementationsProvider()
  };

  @Override
  public DiagramDnDProvider<PsiElement> getDnDProvider() {
    return dndProvider;
  }

  @Override
  public DiagramElementsProvider @NotNull [] getElementsProviders() {
    return providers;
  }

  @Override
  public DiagramAddElementAction getAddElementHandler() {
    return DEFAULT_ADD_HANDLER;
  }

  @Override
  public boolean isExpandCollapseActionsImplemented() {
    return true;
  }
}
