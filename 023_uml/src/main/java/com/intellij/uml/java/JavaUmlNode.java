/*
 * Wraps one PSI element as a diagram node. The tooltip comes from the provider's element manager
 * when that manager is the Java one, and the icon comes from the class icon lookup when the
 * element is a class. Equality and hash rest on the wrapped element alone, so two nodes built for
 * the same element collapse in sets and maps.
 */
package com.intellij.uml.java;

import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramProvider;
import com.intellij.psi.PsiElement;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A class or package on a Java class diagram; nodes of the same element are equal. */
final class JavaUmlNode extends DiagramNodeBase<PsiElement> {
  @NotNull private final PsiElement myElement;

  JavaUmlNode(@NotNull PsiElement element, @NotNull DiagramProvider<PsiElement> provider) {
    super(provider);
    myElement = element;
  }

  @Override
  @NotNull
  public PsiElement getIdentifyingElement() {
    return myElement;
  }

  @Override
  @Nullable
  public String getTooltip() {
    // With any other element manager, the node has no tooltip.
    return getProvider().getElementManager() instanceof JavaUmlElementManager
           ? ((JavaUmlElementManager)getProvider().getElementManager()).getNodeTooltip(myElement) : null;
  }

  @Override
  @Nullable
  public Icon getIcon() {
    // Packages and other non-class elements get no icon.
    return myElement instanceof com.intellij.psi.PsiClass
           ? JavaUmlElementManager.IconManager.getIconForPsiClass((com.intellij.psi.PsiClass)myElement, 0) : null;
  }

  @Override
  public boolean equals(Object o) {
    // The provider is not compared, only the element.
    return o instanceof JavaUmlNode && myElement.equals(((JavaUmlNode)o).myElement);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myElement);
  }
}
