// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** A tag of a PHPDoc comment, such as {@code @param int $x}. */
public interface PhpDocTag extends PhpDocPsiElement, PhpTypedElement {
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpDocTag;
  PhpDocTag[] EMPTY_ARRAY = new PhpDocTag[0];

  /** The tag's name with its "@". */
  @Override
  default String getName() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof LeafPsiElement && ((LeafPsiElement)child).getElementType() == PhpDocTokenTypes.DOC_TAG_NAME) return child.getText();
    }
    return null;
  }

  /** The types the tag names. */
  @Override
  default PhpType getType() {
    PhpType type = new PhpType();
    for (PhpDocType docType : PsiTreeUtil.findChildrenOfType(this, PhpDocType.class)) type.add(docType.getType());
    return type;
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpDocTag(this);
    else visitor.visitElement(this);
  }

  default CharSequence getNameCS() {
    return getName();
  }

  /**
   * The tag's text past its name, its types and its variable, such as a description, trimmed; empty when there is
   * none.
   */
  default String getTagValue() {
    StringBuilder value = new StringBuilder();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof LeafPsiElement && ((LeafPsiElement)child).getElementType() == PhpDocTokenTypes.DOC_TAG_NAME) continue;
      if (child instanceof PhpDocType || child instanceof com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable) continue;
      if (child instanceof LeafPsiElement && "|".equals(child.getText())) continue;
      value.append(child.getText());
    }
    return value.toString().trim();
  }
}
