// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi.stubs;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.stubs.NamedStub;

/** The stub of an ES6 class: its name and the namespace it declares. */
public interface ES6ClassStub extends NamedStub<JSClass> {
  JSNamespace getJSNamespace();

  boolean isNamespaceExplicitlyDeclared();
}
