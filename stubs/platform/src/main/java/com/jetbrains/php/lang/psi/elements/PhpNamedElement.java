// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Processor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public interface PhpNamedElement extends PhpPsiElement, PsiNamedElement, PhpTypedElement {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpNamedElement;

  @Override
  default String getName() {
    ASTNode nameNode = getNameNode();
    return nameNode == null ? null : nameNode.getText();
  }

  default CharSequence getNameCS() {
    return getName();
  }

  /** The token of the name: the element's first identifier or variable token. */
  default ASTNode getNameNode() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      IElementType type = child instanceof LeafPsiElement ? ((LeafPsiElement)child).getElementType() : null;
      if (type == PhpTokenTypes.IDENTIFIER || type == PhpTokenTypes.VARIABLE) {
        return child.getNode();
      }
    }
    return null;
  }

  default PsiElement getNameIdentifier() {
    ASTNode nameNode = getNameNode();
    return nameNode == null ? null : nameNode.getPsi();
  }

  /** The fully qualified name with a leading backslash. */
  default String getFQN() {
    String namespace = getNamespaceName();
    return (namespace.endsWith("\\") ? namespace : namespace + "\\") + getName();
  }

  /** The namespace with leading and trailing backslashes, "\\" for the global one. */
  default String getNamespaceName() {
    // Always the global namespace here; the real one gives the element's own namespace.
    return "\\";
  }

  /** The doc comment right before the element. */
  default PhpDocComment getDocComment() {
    PsiElement prev = getPrevSibling();
    while (prev != null && prev.getText().isBlank()) prev = prev.getPrevSibling();
    return prev instanceof PhpDocComment ? (PhpDocComment)prev : null;
  }

  /** The type the doc comment gives the element. */
  default PhpType getDocType() {
    // Always empty here; the real one reads the doc comment.
    return PhpType.EMPTY;
  }

  default boolean isDeprecated() {
    return false;
  }

  default boolean isInternal() {
    return false;
  }

  /** Hands the element's doc comments to the processor, its own one first. */
  default void processDocs(Processor<PhpDocComment> processor) {
    PhpDocComment comment = getDocComment();
    if (comment != null) processor.process(comment);
  }
}
