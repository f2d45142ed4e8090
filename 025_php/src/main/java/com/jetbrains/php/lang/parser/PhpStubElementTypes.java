package com.jetbrains.php.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

/** The types of the PHP tree's nodes that are kept in stubs. */
public interface PhpStubElementTypes {
  IElementType VARIABLE = new IElementType("VARIABLE", PhpLanguage.INSTANCE);
}
