// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A JavaScript or TypeScript file. */
public interface JSFile extends PsiFile, JSExecutionScope {
  /** How a file is a module: an ES6 module imports or exports, a CommonJS one uses {@code require} and {@code module.exports}. */
  enum ModuleStatus {
    NONE, COMMONJS, ES6
  }

  /** An ES6 module when an import or export declaration or an exported element is among its top-level elements. */
  default ModuleStatus getModuleStatus() {
    for (PsiElement child : getChildren()) {
      if (child instanceof ES6ImportExportDeclaration || child instanceof JSPsiElementBase && ((JSPsiElementBase)child).isExported()) {
        return ModuleStatus.ES6;
      }
    }
    // Never COMMONJS in this stub, unlike the host, which detects require.
    return ModuleStatus.NONE;
  }

  default boolean isCommonJSModule() {
    return getModuleStatus() == ModuleStatus.COMMONJS;
  }

  @Override
  String getName();
}
