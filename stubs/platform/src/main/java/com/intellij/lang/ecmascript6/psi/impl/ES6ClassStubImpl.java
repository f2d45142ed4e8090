// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSClassBase;
import com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex;
import com.intellij.lang.javascript.psi.stubs.JSGlobalQualifiedElementIndex;
import com.intellij.lang.javascript.psi.stubs.JSGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.stubs.JSNamespaceMembersIndex;
import com.intellij.lang.javascript.psi.stubs.JSNonGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedElementIndex;
import com.intellij.lang.javascript.psi.stubs.JSSuperClassIndex;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.lang.javascript.psi.stubs.JSSymbolQualifiedNamesIndex;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;

/** The stub of a class, made from the class. */
public class ES6ClassStubImpl extends JSStubBase<JSClass> implements ES6ClassStub {
  public ES6ClassStubImpl(JSClass psi, StubElement parent, IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * This stub reads the name, namespace and flag from the class on every call, whereas the
   * platform's stubs copy such values when they are built.
   */
  @Override
  public String getName() {
    return getPsi().getName();
  }

  @Override
  public JSNamespace getJSNamespace() {
    return getPsi().getJSNamespace();
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return getPsi().isNamespaceExplicitlyDeclared();
  }

  /**
   * Records a class under its name and qualified name (as a global symbol unless its file is an ES6 module), under its
   * namespace, under the name it is exported as, and under the names of its super classes and interfaces.
   */
  public static void indexClass(JSClass jsClass, IndexSink sink) {
    String name = jsClass.getName();
    if (name == null) return;
    String qualifiedName = jsClass.getQualifiedName();
    sink.occurrence(JSSymbolIndex2.KEY, name);
    sink.occurrence(JSQualifiedElementIndex.KEY, qualifiedName);
    sink.occurrence(JSSymbolQualifiedNamesIndex.KEY, qualifiedName.hashCode());
    PsiFile file = jsClass.getContainingFile();
    if (file instanceof JSFile && ((JSFile)file).getModuleStatus() == JSFile.ModuleStatus.ES6) {
      sink.occurrence(JSNonGlobalSymbolIndex.KEY, name);
    }
    else {
      sink.occurrence(JSGlobalSymbolIndex.KEY, name);
      sink.occurrence(JSGlobalQualifiedElementIndex.KEY, qualifiedName.hashCode());
    }
    JSQualifiedName namespace = jsClass.getNamespace();
    sink.occurrence(JSNamespaceMembersIndex.KEY, namespace == null ? "" : namespace.getQualifiedName());
    if (jsClass.isExported()) sink.occurrence(ES6ExportedNamesIndex.KEY, jsClass.isExportedWithDefault() ? "default" : name);
    if (jsClass instanceof JSClassBase) {
      for (String superName : ((JSClassBase)jsClass).getSuperClassNames()) sink.occurrence(JSSuperClassIndex.KEY, superName);
    }
  }
}
