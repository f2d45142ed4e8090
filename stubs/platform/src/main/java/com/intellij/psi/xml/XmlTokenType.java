// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

/** Token types of XML and HTML. */
public interface XmlTokenType {
  IElementType XML_ATTRIBUTE_VALUE_TOKEN = new IElementType("XML_ATTRIBUTE_VALUE_TOKEN", null);

  IElementType XML_DATA_CHARACTERS = new IElementType("XML_DATA_CHARACTERS", null);
}
