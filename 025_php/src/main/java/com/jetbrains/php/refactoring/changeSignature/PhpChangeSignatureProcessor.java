/*
 * Wraps the dialog's choices in a PhpChangeInfo at construction. run then finds the function's
 * usages through the quick fix's search and passes the info and the usages to the platform's
 * change-signature machinery, which applies them. addReturnType is a separate static helper that
 * edits one function's PSI directly.
 */
package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpChangeFunctionSignatureFromUsageQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;

import java.util.Set;

/** Changes a function's signature and its usages, as the registered change-signature processors carry it out. */
public class PhpChangeSignatureProcessor {
  private final Project myProject;
  private final PhpChangeInfo myChangeInfo;

  public PhpChangeSignatureProcessor(Project project, PhpMethodDescriptor descriptor, String newVisibility, String newName,
                                     String newReturnType, PhpParameterInfo[] newParameters, Set<?> methodsToPropagate,
                                     boolean generateDelegate, boolean expectedReturnTypeChanged) {
    myProject = project;
    myChangeInfo = new PhpChangeInfo(descriptor, newParameters, newVisibility, newName, newReturnType, methodsToPropagate, generateDelegate,
                                     expectedReturnTypeChanged);
  }

  public void run() {
    // The usages are gathered when run is called, not at construction, so they match the project
    // as it stands when the change is applied.
    ChangeSignatureProcessorBase.doChangeSignature(myChangeInfo, PhpChangeFunctionSignatureFromUsageQuickFix.getUsages(myProject, myChangeInfo)
      .toArray(UsageInfo.EMPTY_ARRAY));
  }

  /** Declares the function's return type, {@code : type}, after its parameter list. */
  public static void addReturnType(Function function, String typeHint) {
    // Nothing is added when no type is given or a return type is already declared, so repeated
    // calls never add a second one.
    if (typeHint == null || function.getReturnType() != null) return;
    PsiElement closingParenthesis = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.chRPAREN);
    if (closingParenthesis == null) return;
    PsiElement returnType = PhpPsiElementFactory.createReturnType(function.getProject(), typeHint);
    // Both elements go right after the closing parenthesis, so the colon, added second, ends up
    // before the type, giving ": type".
    function.addAfter(returnType, closingParenthesis);
    function.addAfter(PhpPsiElementFactory.createFromText(function.getProject(), PhpTokenTypes.opCOLON, "function f(): int {}"), closingParenthesis);
  }
}
