package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiEditorUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;

/** The base of the fixes that add to the class a member reference names. */
public abstract class PhpQuickFixBase implements LocalQuickFix {
  /** Tells the user at the element's editor why the fix could not be applied. */
  protected static void showErrorMessage(Project project, String message, PsiElement element) {
    // Without an editor showing the element, no message is shown.
    Editor editor = element == null ? null : PsiEditorUtil.findEditor(element);
    if (editor != null) HintManager.getInstance().showErrorHint(editor, message);
  }

  /**
   * The class the reference's object or class stands for: the first class of its type the index knows; with
   * onlyWritable, the first one whose file may be changed.
   */
  public static PhpClass resolveClass(MemberReference reference, boolean onlyWritable) {
    if (reference == null) return null;
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return null;
    PhpIndex index = PhpIndex.getInstance(reference.getProject());
    // Types are tried in order; the first one with an acceptable class wins.
    for (String type : classReference.getGlobalType().getTypes()) {
      for (PhpClass aClass : index.getAnyByFQN(type)) {
        PsiElement file = aClass.getContainingFile();
        // A class without a containing file counts as writable.
        if (!onlyWritable || file == null || file.isWritable()) return aClass;
      }
    }
    // Null when no type of the receiver names a class the index knows, or none of them is
    // writable.
    return null;
  }
}
