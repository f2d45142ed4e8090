// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.psi.PsiElement;

/** The handlers of a dialect; the stand-in's dialects share them. */
public class JSDialectSpecificHandlersFactory {
  private static final JSDialectSpecificHandlersFactory ourInstance = new JSDialectSpecificHandlersFactory();

  public static JSDialectSpecificHandlersFactory forElement(PsiElement element) {
    return ourInstance;
  }

  public TypeScriptImportHandler getImportHandler() {
    return TypeScriptImportHandler.getInstance();
  }
}
