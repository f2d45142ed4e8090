// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;

import java.util.ArrayList;
import java.util.List;

/** Collects the types an evaluation finds. */
public class JSSimpleTypeProcessor implements JSTypeProcessor {
  private final List<JSType> myTypes = new ArrayList<>();

  @Override
  public void process(JSType type, JSEvaluateContext context) {
    myTypes.add(type);
  }

  public List<JSType> getTypes() {
    return myTypes;
  }
}
