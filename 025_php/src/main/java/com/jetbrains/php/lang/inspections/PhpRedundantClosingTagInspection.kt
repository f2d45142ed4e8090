package com.jetbrains.php.lang.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.php.PhpBundle

/**
 * @see PhpRedundantClosingTagVisitor
 */
class PhpRedundantClosingTagInspection : PhpInspection() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    return PhpRedundantClosingTagVisitor(holder)
  }


  /**
   * Stateless, so one shared instance serves every problem; internal, so that the visitor can offer it.
   */
  internal object PhpRemoveClosingTagQuickFix : LocalQuickFix {
    override fun getFamilyName(): String = PhpBundle.message("inspection.redundant.closing.tag.fix.remove")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      // Deletes whatever element the problem was registered on.
      descriptor.psiElement.delete()
    }
  }
}
