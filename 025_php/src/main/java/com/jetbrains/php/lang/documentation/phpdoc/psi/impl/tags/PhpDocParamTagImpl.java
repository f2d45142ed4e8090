package com.jetbrains.php.lang.documentation.phpdoc.psi.impl.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;

/** A {@code @param} or {@code @var} tag made from its tree. */
public class PhpDocParamTagImpl extends PhpDocTagImpl implements PhpDocParamTag {
  /**
   * Only a tree constructor is offered here.
   */
  public PhpDocParamTagImpl(ASTNode node) {
    super(node);
  }
}
