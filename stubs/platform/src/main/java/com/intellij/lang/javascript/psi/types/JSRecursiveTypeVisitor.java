// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** Visits a type and, through {@link JSType.CompositeStructure}, the types nested in it. */
public class JSRecursiveTypeVisitor {
  private final boolean myVisitSourceTypes;

  public JSRecursiveTypeVisitor(boolean visitSourceTypes) {
    myVisitSourceTypes = visitSourceTypes;
  }

  public boolean isVisitSourceTypes() {
    return myVisitSourceTypes;
  }

  public void visitJSType(JSType type) {
    if (type instanceof JSType.CompositeStructure) ((JSType.CompositeStructure)type).acceptChildren(this);
  }

  public void visitTypeScriptTemplateLiteralType(JSTemplateLiteralType type) {
    visitJSType(type);
  }
}
