/*
 * Quick fix that swaps the http scheme in a flagged URL for https. It writes the new text into the
 * element through its element manipulator. If no manipulator exists, it logs a warning and leaves
 * the element unchanged.
 */
package com.intellij.httpClient.http.security

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.ElementManipulators

open class Http2HttpsQuickFix(private val httpUrl: String) : LocalQuickFix {

  override fun getFamilyName(): String = RestClientBundle.message("intention.family.name.change.prefix.to.https")

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val psiElement = descriptor.psiElement
    val resultUrl = httpUrl.replaceFirst("http://", "https://")
    val manipulator = ElementManipulators.getManipulator(psiElement)
    if (manipulator == null) {
      Logger.getInstance(Http2HttpsQuickFix::class.java).warn("No Manipulator for " + psiElement + ", language:" + psiElement.language)
    }
    else {
      val textRange = descriptor.textRangeInElement
      // With a range, only that part of the element is replaced; without one, the manipulator
      // replaces the element's whole content.
      if (textRange != null) {
        ElementManipulators.handleContentChange(psiElement, descriptor.textRangeInElement, resultUrl)
      }
      else {
        ElementManipulators.handleContentChange(psiElement, resultUrl)
      }
    }
  }
}
