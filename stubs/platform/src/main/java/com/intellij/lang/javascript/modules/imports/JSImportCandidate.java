// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.psi.JSElement;

/** An element that can be imported, with the module it is imported from. */
public interface JSImportCandidate {
  /** Which kind of module system the import is written in. */
  enum SourceType {
    ES6, COMMON_JS, TYPESCRIPT_GLOBAL
  }

  /** The name the element is imported under. */
  String getName();

  /** The module text the import names; null when it is worked out from the element's file. */
  String getContainerText();

  JSElement getElement();

  /** How strongly the candidate is offered; higher comes first. */
  default int getPriority() {
    return 0;
  }
}
