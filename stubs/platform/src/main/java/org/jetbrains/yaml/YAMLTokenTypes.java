// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;

/** Tokens of YAML files. */
public interface YAMLTokenTypes {
  IElementType SCALAR_KEY = new IElementType("scalar key", null);
  IElementType COLON = new IElementType(":", null);
  IElementType TEXT = new IElementType("text", null);
}
