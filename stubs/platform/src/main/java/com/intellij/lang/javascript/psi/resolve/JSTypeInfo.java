// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import java.util.ArrayList;
import java.util.List;

/** What a resolve walk knows of the qualifier of the name: the namespaces it may be in. */
public class JSTypeInfo {
  public final List<JSContextLevel> myContextLevels = new ArrayList<>();
  private final boolean myGlobalContext;

  public JSTypeInfo(boolean globalContext) {
    myGlobalContext = globalContext;
  }

  /** Whether the name is unqualified, so it is looked up among global symbols. */
  public boolean isGlobalContext() {
    return myGlobalContext;
  }

  /** Whether the name is qualified by namespaces, so it is looked up among members. */
  public boolean isNonGlobalContext() {
    return !myGlobalContext && !myContextLevels.isEmpty();
  }
}
