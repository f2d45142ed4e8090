// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

/** A "key: value" pair of a YAML mapping. */
public interface YAMLKeyValue extends PsiElement {
  String getKeyText();

  /** The text after the colon, trimmed; for a nested mapping, the mapping's text. */
  String getValueText();
}
