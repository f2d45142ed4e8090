// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;

/** Evaluates TypeScript types. */
public class TypeScriptTypeEvaluator {
  private final JSEvaluateContext myContext;
  private final JSTypeProcessor myProcessor;

  public TypeScriptTypeEvaluator(JSEvaluateContext context, JSTypeProcessor processor) {
    myContext = context;
    myProcessor = processor;
  }

  /** The type {@code this} has in the function: an instance of its class; null outside classes. */
  public JSType computeThisType(TypeScriptFunction function) {
    JSClass jsClass = JSResolveUtil.getClassOfContext(function);
    JSType type = jsClass == null ? null : jsClass.getJSType();
    if (type != null) myProcessor.process(type, myContext);
    return type;
  }
}
