// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.List;

/** The extends or implements list of a class: names, dotted, separated by commas. */
public class ES6ReferenceListImpl extends JSStubElementImpl<StubElement> {
  public ES6ReferenceListImpl(ASTNode node) {
    super(node);
  }

  /** Whether a function type is a mixin constructor: one that takes a class and returns a class extending it. */
  public static boolean isMixinConstructor(JSFunctionType functionType) {
    return functionType.getParameters().size() == 1 && functionType.getReturnType() != null
           && functionType.getReturnType().getFunctionTypes(null, true).findAny().isPresent();
  }

  /** The names in the list, as written. */
  public List<String> getReferenceTexts() {
    List<String> names = new ArrayList<>();
    StringBuilder name = new StringBuilder();
    for (PsiElement child : getChildren()) {
      ASTNode node = child.getNode();
      if (node == null) continue;
      if (node.getElementType() == JSTokenTypes.IDENTIFIER || node.getElementType() == JSTokenTypes.DOT) {
        name.append(child.getText());
      }
      else if (node.getElementType() == JSTokenTypes.COMMA && name.length() > 0) {
        names.add(name.toString());
        name.setLength(0);
      }
    }
    if (name.length() > 0) names.add(name.toString());
    return names;
  }
}
