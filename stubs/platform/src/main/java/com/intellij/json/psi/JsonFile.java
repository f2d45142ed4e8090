// Stand-in of the host's API, written from this project's callers.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;

public interface JsonFile extends PsiFile {
  /** The file's top-level value, or null for an empty file. */
  JsonValue getTopLevelValue();
}
