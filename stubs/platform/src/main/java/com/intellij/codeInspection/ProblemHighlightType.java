// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

/** How a problem is shown in the editor. */
public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, ERROR, WARNING, WEAK_WARNING, INFORMATION, LIKE_UNUSED_SYMBOL, LIKE_DEPRECATED, LIKE_UNKNOWN_SYMBOL
}
