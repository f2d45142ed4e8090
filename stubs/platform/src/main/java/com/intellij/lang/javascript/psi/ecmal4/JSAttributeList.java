// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

/** The modifiers of a declaration. */
public interface JSAttributeList extends JSElement {
  /** The access a member allows. */
  enum AccessType {
    PUBLIC, PROTECTED, PRIVATE, PACKAGE_LOCAL
  }

  AccessType getAccessType();

  boolean hasModifier(String modifier);
}
