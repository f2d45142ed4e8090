package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSClassBase;
import com.intellij.psi.stubs.IStubElementType;

/**
 * PSI of an ES6 class declaration ({@code class A extends B {}}), made from its tree node or from its stub.
 */
public class ES6ClassImpl extends JSClassBase {
  /**
   * Made from the parsed tree.
   */
  public ES6ClassImpl(ASTNode node) {
    super(node);
  }

  /**
   * Made from the stub, without parsing the file.
   */
  public ES6ClassImpl(ES6ClassStub stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
