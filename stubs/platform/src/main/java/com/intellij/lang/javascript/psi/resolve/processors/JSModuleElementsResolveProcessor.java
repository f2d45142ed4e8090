// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

/** Hands the elements of a module on to a scope processor. */
public class JSModuleElementsResolveProcessor implements JSModuleElementsProcessor {
  private final PsiScopeProcessor myProcessor;

  public JSModuleElementsResolveProcessor(PsiScopeProcessor processor) {
    myProcessor = processor;
  }

  @Override
  public boolean process(PsiElement element) {
    return myProcessor.execute(element, ResolveState.initial());
  }
}
