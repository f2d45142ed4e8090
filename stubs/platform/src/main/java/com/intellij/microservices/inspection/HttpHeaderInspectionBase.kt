// Stand-in of the host's API, written from this project's callers.
package com.intellij.microservices.inspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Reports header names that are neither standard HTTP headers nor the user's custom ones. A standard name written in
 * another case gets a fix to its usual spelling; an unknown one, a fix that adds it to the custom headers.
 */
abstract class HttpHeaderInspectionBase : LocalInspectionTool() {
  abstract fun addCustomHeader(header: String)

  abstract fun isCustomHeader(header: String, psiElement: PsiElement): Boolean

  abstract fun createCorrectHeaderNamePsiElement(psiElement: PsiElement, header: String): PsiElement?

  fun checkHeader(holder: ProblemsHolder, headerName: String, element: PsiElement) {
    if (headerName.isEmpty() || headerName in KNOWN_HEADERS || isCustomHeader(headerName, element)) return
    val known = KNOWN_HEADERS.firstOrNull { it.equals(headerName, ignoreCase = true) }
    if (known != null) {
      holder.registerProblem(element, "Header '$headerName' is usually written '$known'", ReplaceHeaderFix(known))
    }
    else {
      holder.registerProblem(element, "Unknown HTTP header '$headerName'", AddCustomHeaderFix(headerName))
    }
  }

  private inner class AddCustomHeaderFix(private val header: String) : LocalQuickFix {
    override fun getFamilyName(): String = "Add to custom HTTP headers"
    override fun applyFix(project: Project, descriptor: ProblemDescriptor) = addCustomHeader(header)
  }

  private inner class ReplaceHeaderFix(private val header: String) : LocalQuickFix {
    override fun getFamilyName(): String = "Replace with '$header'"
    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      val element = descriptor.psiElement
      val replacement = createCorrectHeaderNamePsiElement(element, header) ?: return
      element.replace(replacement)
    }
  }

  companion object {
    /** Header names of the HTTP standards, in their usual spelling. */
    val KNOWN_HEADERS: Set<String> = setOf(
      "Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language", "Accept-Ranges", "Access-Control-Allow-Credentials",
      "Access-Control-Allow-Headers", "Access-Control-Allow-Methods", "Access-Control-Allow-Origin", "Access-Control-Expose-Headers",
      "Access-Control-Max-Age", "Access-Control-Request-Headers", "Access-Control-Request-Method", "Age", "Allow", "Authorization",
      "Cache-Control", "Connection", "Content-Disposition", "Content-Encoding", "Content-Language", "Content-Length",
      "Content-Location", "Content-Range", "Content-Security-Policy", "Content-Type", "Cookie", "Date", "ETag", "Expect", "Expires",
      "Forwarded", "From", "Host", "If-Match", "If-Modified-Since", "If-None-Match", "If-Range", "If-Unmodified-Since",
      "Keep-Alive", "Last-Modified", "Link", "Location", "Max-Forwards", "Origin", "Pragma", "Proxy-Authenticate",
      "Proxy-Authorization", "Range", "Referer", "Retry-After", "Server", "Set-Cookie", "Strict-Transport-Security", "TE",
      "Trailer", "Transfer-Encoding", "Upgrade", "User-Agent", "Vary", "Via", "WWW-Authenticate", "Warning",
      "X-Forwarded-For", "X-Forwarded-Host", "X-Forwarded-Proto", "X-Requested-With")
  }
}
