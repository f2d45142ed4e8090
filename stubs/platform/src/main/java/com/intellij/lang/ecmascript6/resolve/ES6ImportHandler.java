// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;

/** The import rules of ES6. */
public final class ES6ImportHandler {
  private ES6ImportHandler() {
  }

  /** Whether the element is exported from an external module, so that an import specifier can name it. */
  public static boolean isExternalModuleExport(JSElement element) {
    return element instanceof JSPsiElementBase && ((JSPsiElementBase)element).isExported() && ES6PsiUtil.findExternalModule(element) != null;
  }
}
