package com.jetbrains.php.injection;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/**
 * Gives the text that stands for a part of an injected string the injected language cannot read, such as a variable
 * interpolated into SQL ({@code com.jetbrains.php.injection.externalFragmentSubstProvider}).
 */
public interface PhpInjectionExternalFragmentSubstProvider {
  /**
   * Providers are registered under this extension point name.
   */
  ExtensionPointName<PhpInjectionExternalFragmentSubstProvider> EP_NAME =
    new ExtensionPointName<>("com.jetbrains.php.injection.externalFragmentSubstProvider");

  /** The text for the node (inside the context literal) in the language; null or "" when this provider has none. */
  String getExtFragmentSubst(ASTNode node, PsiElement context, Language language);
}
