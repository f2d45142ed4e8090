// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSNamespace;

/** A namespace a qualified name is looked up in, and whether it comes from a doc comment. */
public class JSContextLevel {
  public final JSNamespace myNamespace;
  private final boolean myFromComment;

  public JSContextLevel(JSNamespace namespace, boolean fromComment) {
    myNamespace = namespace;
    myFromComment = fromComment;
  }

  public boolean isFromComment() {
    return myFromComment;
  }
}
