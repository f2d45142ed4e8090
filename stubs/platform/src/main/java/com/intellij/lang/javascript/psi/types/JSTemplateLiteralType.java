// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

/** A template literal type: texts with a type between each two of them. */
public interface JSTemplateLiteralType extends JSTypeWithWidening {
  List<String> getTexts();

  List<JSType> getTypes();
}
