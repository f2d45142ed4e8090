// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.util.ProcessingContext;

/** Infers generic arguments; while it does, the processing context carries the mappings found so far. */
public class JSGenericTypesEvaluator extends JSGenericTypesEvaluatorBase {
  private static final String GENERIC_MAPPINGS = "js.generic.mappings";

  /** Reports what breaks the constraints of generic parameters. */
  public interface GenericErrorReporter {
    void error(String message);
  }

  public static JSGenericMappings getGenericMappings(ProcessingContext context) {
    return context == null ? null : (JSGenericMappings)context.get(GENERIC_MAPPINGS);
  }

  public static boolean isGenericProcessingInProgress(ProcessingContext context) {
    return getGenericMappings(context) != null;
  }
}
