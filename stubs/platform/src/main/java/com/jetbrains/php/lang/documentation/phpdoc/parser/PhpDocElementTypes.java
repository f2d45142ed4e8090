// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.PhpLanguage;

/** The types of the composite nodes of PHPDoc comments. */
public interface PhpDocElementTypes {
  IElementType DOC_COMMENT = new IElementType("DOC_COMMENT", PhpLanguage.INSTANCE);
  IElementType phpDocTag = new IElementType("phpDocTag", PhpLanguage.INSTANCE);
  IElementType phpDocSpecialTag = new IElementType("phpDocSpecialTag", PhpLanguage.INSTANCE);
  IElementType phpDocTagValue = new IElementType("phpDocTagValue", PhpLanguage.INSTANCE);
  IElementType phpDocType = new IElementType("phpDocType", PhpLanguage.INSTANCE);
  IElementType phpDocVariable = new IElementType("phpDocVariable", PhpLanguage.INSTANCE);
  IElementType phpDocRef = new IElementType("phpDocRef", PhpLanguage.INSTANCE);
  IElementType phpDocMethodType = new IElementType("phpDocMethodType", PhpLanguage.INSTANCE);
  IElementType phpDocAttributeList = new IElementType("phpDocAttributeList", PhpLanguage.INSTANCE);
}
