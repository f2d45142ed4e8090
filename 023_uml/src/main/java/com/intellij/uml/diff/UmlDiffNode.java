/*
 * Wraps a diff element as a diagram node, with the element's file status text as its tooltip and
 * no icon.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramNodeBase;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A node of a change diagram. */
class UmlDiffNode extends DiagramNodeBase<UmlDiffElement> {
  @NotNull private final UmlDiffElement myElement;

  UmlDiffNode(@NotNull UmlDiffElement element) {
    // Each diff node is owned by DiffUmlProvider.INSTANCE.
    super(DiffUmlProvider.INSTANCE);
    myElement = element;
  }

  @Override
  @NotNull
  public UmlDiffElement getIdentifyingElement() {
    return myElement;
  }

  @Override
  @Nullable
  public String getTooltip() {
    return myElement.getNodeStatus().getText();
  }

  @Override
  @Nullable
  public Icon getIcon() {
    return null;
  }
}
