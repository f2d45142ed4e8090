package com.jetbrains.php.lang.inspections.parameterCountMismatch;

import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;

import java.util.List;

import one.util.streamex.StreamEx;

/** Finds the functions whose arguments may be read by {@code func_get_args()}: here, the functions a file declares. */
public final class PhpFuncGetArgUsageProvider {
  private PhpFuncGetArgUsageProvider() {
  }

  /** The named functions the file declares outside other functions; methods and closures are left out. */
  public static StreamEx<Function> findTopLevelFunctions(PsiFile file) {
    return StreamEx.of(PsiTreeUtil.findChildrenOfType(file, Function.class))
      .remove(function -> function instanceof Method || function.isClosure() || PsiTreeUtil.getParentOfType(function, Function.class) != null);
  }

  public static List<Function> findTopLevelFunctions(PhpFile file) {
    // List form for callers that hold a PhpFile.
    return findTopLevelFunctions((PsiFile)file).toList();
  }
}
