// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes;

/** Tells whether a file name is one a file type is associated with. */
public interface FileNameMatcher {
  boolean acceptsCharSequence(CharSequence fileName);

  String getPresentableString();
}
