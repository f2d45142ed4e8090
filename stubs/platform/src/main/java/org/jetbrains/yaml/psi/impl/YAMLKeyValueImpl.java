// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/** A key-value pair built from its children: a SCALAR_KEY token, a COLON token and the value's elements. */
public class YAMLKeyValueImpl extends CompositePsiElement implements YAMLKeyValue {
  private static final IElementType KEY_VALUE_PAIR = new IElementType("key value pair", null);

  public YAMLKeyValueImpl() {
    super(KEY_VALUE_PAIR);
  }

  @Override
  public String getKeyText() {
    for (PsiElement child : getChildren()) {
      if (child.getNode() != null && child.getNode().getElementType() == YAMLTokenTypes.SCALAR_KEY) return child.getText();
    }
    return "";
  }

  @Override
  public String getValueText() {
    StringBuilder value = new StringBuilder();
    boolean afterColon = false;
    for (PsiElement child : getChildren()) {
      if (afterColon) value.append(child.getText());
      else afterColon = child.getNode() != null && child.getNode().getElementType() == YAMLTokenTypes.COLON;
    }
    return value.toString().trim();
  }
}
