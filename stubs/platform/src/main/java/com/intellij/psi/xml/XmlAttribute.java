// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.xml;

import com.intellij.psi.PsiNamedElement;

/** An attribute of an XML or HTML tag: its name, and its value as the child XmlAttributeValue. */
public interface XmlAttribute extends PsiNamedElement {
}
