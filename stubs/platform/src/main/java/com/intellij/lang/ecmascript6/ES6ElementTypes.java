// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportSpecifierStubImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierStub;
import com.intellij.lang.ecmascript6.types.ES6ClassExpressionElementType;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.stubs.ES6ImportDeclarationPartIndex;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.lang.javascript.types.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;

/** The node types of ES6 modules and classes; import specifiers and bindings are indexed by the name they declare. */
public interface ES6ElementTypes {
  ES6ClassExpressionElementType CLASS = new ES6ClassExpressionElementType("ES6_CLASS");
  ES6ClassExpressionElementType CLASS_EXPRESSION = new ES6ClassExpressionElementType("ES6_CLASS_EXPRESSION");
  IElementType EXTENDS_LIST = new IElementType("EXTENDS_LIST", JavascriptLanguage.INSTANCE);
  IElementType IMPLEMENTS_LIST = new IElementType("IMPLEMENTS_LIST", JavascriptLanguage.INSTANCE);

  IElementType IMPORT_DECLARATION = new IElementType("ES6_IMPORT_DECLARATION", JavascriptLanguage.INSTANCE);
  IElementType NAMED_IMPORTS = new IElementType("ES6_NAMED_IMPORTS", JavascriptLanguage.INSTANCE);
  IElementType FROM_CLAUSE = new IElementType("ES6_FROM_CLAUSE", JavascriptLanguage.INSTANCE);
  IElementType IMPORT_SPECIFIER_ALIAS = new IElementType("ES6_IMPORT_SPECIFIER_ALIAS", JavascriptLanguage.INSTANCE);

  JSStubElementType<ES6ImportSpecifierStub, ES6ImportSpecifier> IMPORT_SPECIFIER =
    new JSStubElementType<>("ES6_IMPORT_SPECIFIER") {
      @Override
      public ES6ImportSpecifierStub createStub(ES6ImportSpecifier psi, StubElement<? extends PsiElement> parentStub) {
        return new ES6ImportSpecifierStubImpl(psi, parentStub, this);
      }

      @Override
      public void indexStub(ES6ImportSpecifierStub stub, IndexSink sink) {
        if (stub.getDeclaredName() != null) sink.occurrence(ES6ImportDeclarationPartIndex.KEY, stub.getDeclaredName());
      }
    };

  JSStubElementType<StubElement<ES6ImportedBinding>, ES6ImportedBinding> IMPORTED_BINDING =
    new JSStubElementType<>("ES6_IMPORTED_BINDING") {
      @Override
      public StubElement<ES6ImportedBinding> createStub(ES6ImportedBinding psi, StubElement<? extends PsiElement> parentStub) {
        return new JSStubBase<>(psi, parentStub, this);
      }

      @Override
      public void indexStub(StubElement<ES6ImportedBinding> stub, IndexSink sink) {
        ES6ImportExportDeclarationPart binding = stub.getPsi();
        if (binding.getName() != null) sink.occurrence(ES6ImportDeclarationPartIndex.KEY, binding.getName());
      }
    };
}
