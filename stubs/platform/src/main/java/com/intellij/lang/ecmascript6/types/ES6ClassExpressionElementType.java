// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ecmascript6.psi.impl.ES6ClassStubImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.types.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;

/** The type of ES6 class declarations and expressions; their stubs record them under their names. */
public class ES6ClassExpressionElementType extends JSStubElementType<ES6ClassStub, JSClass> {
  public ES6ClassExpressionElementType(String debugName) {
    super(debugName);
  }

  @Override
  public ES6ClassStub createStub(JSClass psi, StubElement<? extends PsiElement> parentStub) {
    return new ES6ClassStubImpl(psi, parentStub, this);
  }

  @Override
  public void indexStub(ES6ClassStub stub, IndexSink sink) {
    // This indexes the parsed class, while platform indexing reads only stored stub data.
    ES6ClassStubImpl.indexClass(stub.getPsi(), sink);
  }
}
