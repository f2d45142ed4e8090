// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;

import java.util.List;

/** Chooses TypeScript overloads by their argument counts. */
public class TypeScriptSignatureChooser {
  /** The number of arguments a call must pass: the parameters before the first optional or rest one. */
  public static int getMinArgumentCount(List<? extends JSParameterTypeDecorator> parameters) {
    int count = 0;
    for (JSParameterTypeDecorator parameter : parameters) {
      if (parameter.isOptional() || parameter.isRest()) break;
      count++;
    }
    return count;
  }

  /** The number of arguments a call may pass; unbounded with a rest parameter. */
  public static int getMaxArgumentCount(List<? extends JSParameterTypeDecorator> parameters) {
    for (JSParameterTypeDecorator parameter : parameters) {
      if (parameter.isRest()) return Integer.MAX_VALUE;
    }
    return parameters.size();
  }
}
