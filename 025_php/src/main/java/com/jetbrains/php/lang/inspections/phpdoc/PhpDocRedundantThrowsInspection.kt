package com.jetbrains.php.lang.inspections.phpdoc

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.psi.resolve.types.PhpType

/**
 * Reports exceptions that a PHPDoc comment says its function throws and that the function never throws.
 * @see PhpDocRedundantThrowsVisitor
 */
class PhpDocRedundantThrowsInspection : PhpInspection() {
  /**
   * The checks live in PhpDocRedundantThrowsVisitor.
   */
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = PhpDocRedundantThrowsVisitor(holder)

  /** Removes a whole {@code @throws} tag. */
  class PhpRemoveThrowsTagQuickFix(tag: PhpDocTag) : LocalQuickFixOnPsiElement(tag) {
    override fun getText(): String = familyName

    override fun getFamilyName(): String = PhpBundle.message("php.remove.doc.tag.quick.fix.family.name", "@throws")

    override fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement) {
      // startElement is the tag itself, so the whole tag goes.
      startElement.delete()
    }
  }

  /** Removes one of the types of a {@code @throws} tag, with the "|" that joins it to the others. */
  class PhpExceptionFromThrowsTagQuickFix(docType: PhpDocType) : LocalQuickFixOnPsiElement(docType) {
    override fun getText(): String = familyName

    override fun getFamilyName(): String = PhpBundle.message("quickfix.remove.exception.from.throws.tag")

    override fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement) {
      // Prefers the "|" after the type. For the last type, the "|" before it is taken: in "A|B",
      // removing B also removes the "|" before it.
      val separator = separator(startElement.nextSibling, true) ?: separator(startElement.prevSibling, false)
      // A sole type has no separator, so only the type is deleted.
      separator?.delete()
      startElement.delete()
    }

    private fun separator(from: PsiElement?, forward: Boolean): PsiElement? {
      var element = from
      // Whitespace between the type and the "|" is skipped in either direction.
      while (element is PsiWhiteSpace) element = if (forward) element.nextSibling else element.prevSibling
      return if (element != null && element.text == "|") element else null
    }
  }

  companion object {
    /** Whether the type names only unchecked exceptions: classes that extend \RuntimeException or \Error. */
    @JvmStatic
    fun PhpType.isRuntime(project: Project): Boolean {
      val index = PhpIndex.getInstance(project)
      // An empty type gives false, because all on an empty list would be true. Every type must
      // extend one of the two: "\LogicException|\RuntimeException" is false.
      return !isEmpty && types.all { PhpType.findSuper("\\RuntimeException", it, index) || PhpType.findSuper("\\Error", it, index) }
    }
  }
}
