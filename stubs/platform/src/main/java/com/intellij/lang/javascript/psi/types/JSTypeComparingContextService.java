// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

/** Makes the processing contexts types are compared in. */
public class JSTypeComparingContextService {
  private static final String CALL_ENVIRONMENT = "js.type.call.environment";
  private static final String CONTEXT_ELEMENT = "js.type.context.element";

  public static ProcessingContext createProcessingContextWithCache(PsiElement context) {
    ProcessingContext processingContext = new ProcessingContext();
    processingContext.put(CONTEXT_ELEMENT, context);
    return processingContext;
  }

  /** Marks whether types are compared for the arguments of a call. */
  public static ProcessingContext setCallEnvironment(ProcessingContext context, boolean call) {
    context.put(CALL_ENVIRONMENT, call);
    return context;
  }

  public static ProcessingContext createProcessingContextWithCallEnvironment(PsiElement context) {
    return setCallEnvironment(createProcessingContextWithCache(context), true);
  }

  public static boolean isCallEnvironment(ProcessingContext context) {
    return context != null && Boolean.TRUE.equals(context.get(CALL_ENVIRONMENT));
  }
}
