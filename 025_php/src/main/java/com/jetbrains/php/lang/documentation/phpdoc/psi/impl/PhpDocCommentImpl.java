package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.stubs.PhpDocCommentStub;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;

import java.util.List;

/** A PHPDoc comment made from its tree or stub. */
public class PhpDocCommentImpl extends PhpDocPsiElementImpl<PhpDocCommentStub> implements PhpDocComment {
  public PhpDocCommentImpl(ASTNode node) {
    super(node);
  }

  /** The tags of the class anywhere in the comment. */
  public <T extends PhpDocTag> List<T> getDocTagByClass(Class<T> tagClass) {
    // This searches the whole subtree, not only direct children, and returns an unmodifiable copy.
    return List.copyOf(PsiTreeUtil.findChildrenOfType(this, tagClass));
  }
}
