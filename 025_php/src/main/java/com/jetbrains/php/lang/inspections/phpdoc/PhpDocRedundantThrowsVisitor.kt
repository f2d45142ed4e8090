/*
 * Reports @throws tags in the PHPDoc of functions and non-abstract methods that name exceptions
 * the body does not throw. For each function with a doc comment, the thrown exception classes are
 * merged once into a PhpType, then every type inside each @throws tag is checked with
 * exceptionIsNotThrown. If all types in a tag fail, the whole tag is flagged with a remove-tag
 * fix. Otherwise each failing type is flagged on its own with a fix that drops only that type.
 * Both cases also offer the shared PHPDoc update fix.
 */
package com.jetbrains.php.lang.inspections.phpdoc

import com.intellij.codeInspection.ProblemsHolder
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.codeInsight.PhpScopeHolder
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocThrowsTag
import com.jetbrains.php.lang.inspections.PhpThrownExceptionsAnalyzer
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocRedundantThrowsInspection.Companion.isRuntime
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocRedundantThrowsInspection.PhpExceptionFromThrowsTagQuickFix
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocRedundantThrowsInspection.PhpRemoveThrowsTagQuickFix
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor

class PhpDocRedundantThrowsVisitor(private val holder: ProblemsHolder) : PhpElementVisitor() {
  override fun visitPhpMethod(method: Method) {
    // Abstract methods have no body to analyse, so their @throws tags are not checked.
    if (method.isAbstract) return
    visitPhpFunction(method)
  }

  override fun visitPhpFunction(function: Function) {
    val docComment = function.docComment ?: return

    val thrownExceptions = getThrownExceptions(function)
    getThrowsTags(docComment).forEach {
      if (it is PhpDocThrowsTag) {
        val docTypes = PhpPsiUtil.getChildren<PhpDocType>(it, PhpDocType.INSTANCEOF)

        val notThrownDocTypes = docTypes.filter { docType -> exceptionIsNotThrown(docType, thrownExceptions) }

        if (notThrownDocTypes.isNotEmpty()) {
          // Equal sizes mean every listed type is unthrown: for @throws A|B with neither thrown,
          // one problem on the tag reads A|B.
          if (notThrownDocTypes.size == docTypes.size) {
            // Every exception mentioned in tag is redundant, so we just remove entire tag
            val exception = notThrownDocTypes.joinToString("|") { docType -> exceptionPresentableName(docType) }
            holder.registerProblem(it,
                                   PhpBundle.message("php.exception.is.never.thrown", exception),
                                   PhpRemoveThrowsTagQuickFix(it),
                                   PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX)
          }
          else {
            // Some exceptions mentioned in this tag are thrown, so we remove only redundant ones
            notThrownDocTypes.forEach { docType ->
              val message = PhpBundle.message("php.exception.is.never.thrown", exceptionPresentableName(docType))
              holder.registerProblem(docType, message,
                                     PhpExceptionFromThrowsTagQuickFix(docType),
                                     PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX)
            }
          }
        }
      }
    }
  }

  /**
   * Uses the one class in the resolved exception type, shortened for the message.
   */
  private fun exceptionPresentableName(docType: PhpDocType): String = PhpLangUtil.toShortName(getException(docType).types.single())

  private fun exceptionIsNotThrown(docType: PhpDocType, actualThrownExceptions: PhpType): Boolean {
    val declaredException = getException(docType)

    val index = PhpIndex.getInstance(docType.project)
    // Exception and Throwable join the actual thrown types, so a declared type that accepts
    // either, such as @throws \Exception itself, is never reported.
    val possibleThrownException = PhpType()
      .add(PhpType.EXCEPTION)
      .add(PhpType.THROWABLE)
      .add(actualThrownExceptions)

    // All three must hold: the declared type is not runtime, it accepts none of the possible
    // thrown types, and either nothing is thrown or the thrown types do not accept it.
    return !declaredException.isRuntime(docType.project) &&
           !declaredException.isConvertibleFrom(possibleThrownException, index) &&
           (actualThrownExceptions.isEmpty || !actualThrownExceptions.isConvertibleFrom(declaredException, index))
  }

  private fun getThrownExceptions(scopeHolder: PhpScopeHolder): PhpType {
    val exceptionClasses = PhpThrownExceptionsAnalyzer.getExceptionClasses(scopeHolder, null, false)
    // Starts from an empty PhpType, so a body throwing nothing yields an empty type.
    return exceptionClasses.fold(PhpType()) { acc, it -> acc.add(it) }
  }

  private fun getThrowsTags(docComment: PhpDocComment): Array<out PhpDocTag> {
    return docComment.getTagElementsByName("@throws")
  }

  private fun getException(docType: PhpDocType): PhpType {
    // Types the analyzer filters as non-throwable are dropped before merging, so a doc type with
    // only such types yields an empty PhpType.
    return PhpThrownExceptionsAnalyzer.filterNonThrowable(docType.type, docType.project)
      .fold(PhpType()) { acc, it -> acc.add(it) }
  }
}
