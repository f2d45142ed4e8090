// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.colors;

/** Keys of the colors of code-insight highlighting. */
public interface CodeInsightColors {
  TextAttributesKey ERRORS_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("ERRORS_ATTRIBUTES", null);
}
