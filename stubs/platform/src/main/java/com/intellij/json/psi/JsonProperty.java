// Stand-in of the host's API, written from this project's callers.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonProperty extends PsiElement {
  String getName();

  JsonValue getValue();
}
