// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public interface PhpReference extends PhpExpression, PsiPolyVariantReference {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpReference(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpReference;

  @Override
  default String getName() {
    ASTNode nameNode = getNameNode();
    return nameNode == null ? null : nameNode.getText();
  }

  default CharSequence getNameCS() {
    return getName();
  }

  /** The token of the referenced name: the last identifier token. */
  default ASTNode getNameNode() {
    ASTNode found = null;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof LeafPsiElement && ((LeafPsiElement)child).getElementType() == PhpTokenTypes.IDENTIFIER) found = child.getNode();
    }
    return found;
  }

  /** The namespace written before the name, with a trailing backslash; empty when none is written. */
  default String getImmediateNamespaceName() {
    // Always empty here, so every name counts as global and unqualified; the real one gives the
    // written namespace.
    return "";
  }

  /** The namespace the name is resolved in. */
  default String getNamespaceName() {
    String immediate = getImmediateNamespaceName();
    return immediate.isEmpty() ? "\\" : immediate.startsWith("\\") ? immediate : "\\" + immediate;
  }

  default String getFQN() {
    return getNamespaceName() + getName();
  }

  /** Whether the name starts with a backslash. */
  default boolean isAbsolute() {
    return getImmediateNamespaceName().startsWith("\\");
  }

  /** The type signature of what is referenced, resolved by the index. */
  default String getSignature() {
    return getType().toString();
  }

  /** The targets found in the same file. */
  default Collection<? extends PhpNamedElement> resolveLocal() {
    return Collections.emptyList();
  }

  default PhpType resolveLocalType() {
    return getType();
  }

  /** The targets found in the project, through the index. */
  default Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    // Always empty here, so resolve gives null; the real one searches the index.
    return Collections.emptyList();
  }

  @Override
  default ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> results = new ArrayList<>();
    for (PhpNamedElement element : resolveGlobal(incompleteCode)) results.add(new com.intellij.psi.PsiElementResolveResult(element));
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override
  default PsiElement getElement() {
    return this;
  }

  @Override
  default TextRange getRangeInElement() {
    ASTNode nameNode = getNameNode();
    return nameNode == null ? TextRange.from(0, getTextLength()) : nameNode.getTextRange().shiftLeft(getTextRange().getStartOffset());
  }

  @Override
  default PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }
}
