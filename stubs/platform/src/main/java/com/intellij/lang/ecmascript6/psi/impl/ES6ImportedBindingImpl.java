// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.psi.stubs.StubElement;

/** The default binding {@code a} of {@code import a from "m"}. */
public class ES6ImportedBindingImpl extends JSStubElementImpl<StubElement> implements ES6ImportedBinding {
  public ES6ImportedBindingImpl(ASTNode node) {
    super(node);
  }

  @Override
  public ES6ImportExportDeclaration getDeclaration() {
    return getParent() instanceof ES6ImportExportDeclaration ? (ES6ImportExportDeclaration)getParent() : null;
  }
}
