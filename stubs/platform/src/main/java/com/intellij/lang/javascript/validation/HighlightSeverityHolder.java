// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.validation;

import com.intellij.lang.annotation.HighlightSeverity;

/** An element that tells how an unresolved reference in it is highlighted. */
public interface HighlightSeverityHolder {
  default HighlightSeverity getHighlightSeverity() {
    return HighlightSeverity.ERROR;
  }
}
