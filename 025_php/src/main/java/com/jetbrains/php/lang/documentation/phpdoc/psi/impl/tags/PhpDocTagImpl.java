package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocPsiElementImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocTagStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** A PHPDoc tag made from its tree or stub. */
public class PhpDocTagImpl extends PhpDocPsiElementImpl<PhpDocTagStub> implements PhpDocTag {
  public PhpDocTagImpl(ASTNode node) {
    super(node);
  }

  /** Whether the tag is written inside braces, as {@code {@inheritDoc}}. */
  public static boolean isInline(PhpDocTag tag) {
    return PhpPsiUtil.isOfType(tag.getPrevSibling(), PhpDocTokenTypes.DOC_LBRACE);
  }

  /** The types written in the tag itself. */
  public static PhpType getTypeFromDeclaration(PhpDocTag tag) {
    PhpType type = new PhpType();
    // Each type is added as its text is written, without resolving it.
    for (PhpDocType docType : PsiTreeUtil.findChildrenOfType(tag, PhpDocType.class)) type.add(docType.getText());
    return type;
  }

  @Override
  public String getName() {
    // A loaded stub gives the name without the tree; otherwise the name is read from the tree.
    PhpDocTagStub stub = getGreenStub();
    return stub != null ? stub.getName() : PhpDocTag.super.getName();
  }

  /** Deletes the tag with the "*" that starts its line. */
  public void deleteWithLeadingAsterisk() {
    // The asterisk is found before the tag is deleted, because a deleted tag has no siblings.
    // Whitespace between them is skipped.
    PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(this, true);
    if (PhpPsiUtil.isOfType(prev, PhpDocTokenTypes.DOC_LEADING_ASTERISK)) prev.delete();
    delete();
  }
}
