// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

public interface PhpModifierList extends PhpPsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpModifierList(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpModifierList;

  /** Whether the list holds a modifier keyword of the type. */
  default boolean hasModifier(com.intellij.psi.tree.IElementType keyword) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode() != null && child.getNode().getElementType() == keyword) return true;
    }
    return false;
  }

  default boolean hasStatic() {
    return hasModifier(com.jetbrains.php.lang.lexer.PhpTokenTypes.kwSTATIC);
  }

  default boolean hasPublic() {
    return hasModifier(com.jetbrains.php.lang.lexer.PhpTokenTypes.kwPUBLIC);
  }

  default boolean hasProtected() {
    return hasModifier(com.jetbrains.php.lang.lexer.PhpTokenTypes.kwPROTECTED);
  }

  default boolean hasPrivate() {
    return hasModifier(com.jetbrains.php.lang.lexer.PhpTokenTypes.kwPRIVATE);
  }

  default boolean hasAbstract() {
    return hasModifier(com.jetbrains.php.lang.lexer.PhpTokenTypes.kwABSTRACT);
  }

  default boolean hasFinal() {
    return hasModifier(com.jetbrains.php.lang.lexer.PhpTokenTypes.kwFINAL);
  }
}
