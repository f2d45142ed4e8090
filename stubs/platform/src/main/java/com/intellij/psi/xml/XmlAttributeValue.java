// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

/** The value of an XML attribute; getValue() is the text without its quotes. */
public interface XmlAttributeValue extends PsiElement {
  String getValue();
}
