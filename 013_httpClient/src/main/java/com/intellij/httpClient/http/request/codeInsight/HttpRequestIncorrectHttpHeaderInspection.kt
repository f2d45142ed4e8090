/*
 * Checks header names in HTTP request files: the visitor hands the text of each header field name
 * to the base class's checkHeader. When customHeadersEnabled is on, names in customHeaders count
 * as custom headers. Replacement header-name elements are built by parsing a throwaway request
 * file. The options panel gets this instance, so edits there reach the same fields.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldName
import com.intellij.microservices.inspection.HttpHeaderInspection
import com.intellij.microservices.inspection.HttpHeaderInspectionBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

internal class HttpRequestIncorrectHttpHeaderInspection : HttpHeaderInspectionBase(), HttpHeaderInspection {

  override var customHeadersEnabled: Boolean = true

  /**
   * The setter copies into the existing set instead of swapping it, so the field keeps the same
   * set object.
   */
  override var customHeaders: MutableSet<String> = mutableSetOf()
    set(headers) {
      field.clear()
      field.addAll(headers)
    }

  override fun addCustomHeader(header: String) {
    customHeaders.add(header)
  }

  /**
   * With customHeadersEnabled off this is false, even for a name in the set.
   */
  override fun isCustomHeader(header: String, psiElement: PsiElement): Boolean = customHeadersEnabled && customHeaders.contains(header)

  override fun createCorrectHeaderNamePsiElement(psiElement: PsiElement, header: String): PsiElement? {
    // The dummy text is a request line plus "header:", so the parser yields one request with one
    // header field, and its name node is returned. Each step is null-safe, so the result is null
    // if no request or header is parsed.
    val file = HttpRequestPsiFactory.createDummyFile(psiElement.project, """
        GET http://localhost
        ${header}:
      """.trimIndent())
    return HttpRequestPsiUtils.getFirstRequest(file)
      ?.headerFieldList
      ?.firstOrNull()
      ?.headerFieldName
  }

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    return object : PsiElementVisitor() {
      override fun visitElement(element: PsiElement) {
        super.visitElement(element)
        // Only header field names are checked.
        if (element is HttpHeaderFieldName) {
          checkHeader(holder, element.text, element)
        }
      }
    }
  }

  override fun createOptionsPanel(): IncorrectHttpHeaderInspectionPanel = IncorrectHttpHeaderInspectionPanel(this)
}
