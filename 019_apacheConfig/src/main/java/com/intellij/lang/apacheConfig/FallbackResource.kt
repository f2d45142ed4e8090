package com.intellij.lang.apacheConfig

import com.intellij.lang.apacheConfig.psi.ACFile
import com.intellij.psi.PsiFile

/**
 * The argument of the last FallbackResource directive of an Apache config file, or null when it has none or the
 * last one is "disabled".
 */
fun getFallbackResource(file: PsiFile): String? =
  (file as? ACFile)?.directives?.lastOrNull { it.name.equals("FallbackResource", ignoreCase = true) }?.arguments?.firstOrNull()
    ?.takeUnless { it.equals("disabled", ignoreCase = true) }
