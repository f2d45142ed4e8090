// Stand-in of the host's API, written from this project's callers.
package com.intellij.microservices.inspection

import com.intellij.psi.PsiElement

/** An inspection of HTTP header names that also accepts the user's own custom headers. */
interface HttpHeaderInspection {
  var customHeadersEnabled: Boolean
  var customHeaders: MutableSet<String>

  fun addCustomHeader(header: String)

  fun isCustomHeader(header: String, psiElement: PsiElement): Boolean
}
